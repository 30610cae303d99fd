-- products_found (asset products_found.db): only its existence is checked, by SetupTask.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
