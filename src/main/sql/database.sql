-- myDB (asset database.db): network device/model list, read by ModelListTask, MakeListLoader, ButtonClickListener2 RESETINPUTS, MyAV.queryCodeRow.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE products (make TEXT, model TEXT, type TEXT, xmlurl TEXT, openport TEXT, inputs TEXT);
