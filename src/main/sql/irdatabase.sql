-- myIRDB (asset irdatabase.db): bundled IR codes, read with myuserIRDB by IrSetupClickListener, CodeSetSelectedListener, MakeListLoader, ButtonClickListener2 RESETINPUTS.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE products (type TEXT, setnumber INTEGER, _id INTEGER PRIMARY KEY, make TEXT, year INTEGER, notes TEXT, inputs TEXT, irratio INTEGER);
CREATE TABLE buttons (codeset INTEGER, command TEXT, type TEXT, make TEXT, _id INTEGER PRIMARY KEY, name TEXT, repeat TEXT, code TEXT, delay TEXT, replylogic TEXT, loop TEXT);
