-- settings (asset settings.db): lighting settings, read/written by storage/SettingsSyncThread via ChannelDatabaseHelper(ctx, "settings", null, 1).
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE lightingsettings (_id INTEGER PRIMARY KEY, uuid TEXT, system TEXT, tn TEXT, type TEXT, name TEXT, brightscale TEXT, bri TEXT, onoff TEXT, hue TEXT, sat TEXT, ct TEXT, xy TEXT, reachable TEXT, profilenumber TEXT, lightgroup TEXT, favbar TEXT, lightnum TEXT, lightoncode TEXT, lightoffcode TEXT, briupcode TEXT, bridowncode TEXT, commandelay TEXT, hsvcode TEXT, hsvrange TEXT, rgbcolourcode TEXT);
