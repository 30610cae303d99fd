-- products_found (asset products_found.db): the saved devices, one row per device-table cell (MyAV.saveDevices / loadDevices); SetupTask checks that it exists.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE devices (slot INTEGER, col INTEGER, value TEXT, PRIMARY KEY (slot, col));
-- The saved room profile ("2TV": profile 2, type TV) of each discovery key (MyAV.roomProfiles).
CREATE TABLE profiles (uuid TEXT PRIMARY KEY, profile TEXT);
