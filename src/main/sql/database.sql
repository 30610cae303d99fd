-- myDB (asset database.db): network device/model list, read by ModelListTask, MakeListLoader, ButtonClickListener2 RESETINPUTS, MyAV.queryCodeRow, and MyAV for device models and their buttons.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE products (make TEXT, model TEXT, type TEXT, xmlurl TEXT, openport TEXT, inputs TEXT, port TEXT, prefix TEXT, suffix TEXT, year TEXT, login TEXT);
CREATE TABLE buttons (_id INTEGER PRIMARY KEY, make TEXT, model TEXT, command TEXT, code TEXT, delay TEXT, name TEXT);
INSERT INTO products VALUES ('ONKYO', 'TX-NR509', 'AVR', NULL, '60128', 'BD/DVD!SLI10;CBL/SAT!SLI01;GAME!SLI02;TV/CD!SLI23;TUNER!SLI24;NET!SLI2B', '60128', 'ISCP;Dc0;Dc0;Dc0;Dc16;Dc0;Dc0;Dc0;Dc8;Dc1;Dc0;Dc0;Dc0;!1', ';Dc13;', '2010', NULL);
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR509', 'PWON', 'PWR01', 'On');
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR509', 'PWOFF', 'PWR00', 'Off');
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR509', 'VOLUP', 'MVLUP', 'Vol +');
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR509', 'VOLDOWN', 'MVLDOWN', 'Vol -');
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR509', 'MUTEON', 'AMT01', 'Mute');
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR509', 'MUTEOFF', 'AMT00', 'Unmute');
-- channellist: each country's TV and radio channels, copied for the user's country into user_channels (table channels) by MyAV.createUserChannels. logo is the logo's name on the logo server and in channellogos/; TV, HDR, SAT, CABLE and IPTV hold the channel's number on a device of that type (NULL when not carried there).
CREATE TABLE channellist (_id INTEGER PRIMARY KEY, country TEXT, name TEXT, genre TEXT, logo TEXT, type TEXT, paytv INTEGER, language TEXT, TV TEXT, HDR TEXT, SAT TEXT, CABLE TEXT, IPTV TEXT);
INSERT INTO channellist VALUES (1, 'GB', 'BBC One', 'ENTERTAINMENT', 'bbc_one', 'TV', 0, 'EN', '1', '101', '101', '101', '1');
INSERT INTO channellist VALUES (2, 'GB', 'BBC Two', 'ENTERTAINMENT', 'bbc_two', 'TV', 0, 'EN', '2', '102', '102', '102', '2');
INSERT INTO channellist VALUES (3, 'GB', 'ITV1', 'ENTERTAINMENT', 'itv1', 'TV', 0, 'EN', '3', '103', '103', '103', '3');
INSERT INTO channellist VALUES (4, 'GB', 'Channel 4', 'ENTERTAINMENT', 'channel_4', 'TV', 0, 'EN', '4', '104', '104', '104', '4');
INSERT INTO channellist VALUES (5, 'GB', 'Channel 5', 'ENTERTAINMENT', 'channel_5', 'TV', 0, 'EN', '5', '105', '105', '105', '5');
INSERT INTO channellist VALUES (6, 'GB', 'BBC News', 'NEWS', 'bbc_news', 'TV', 0, 'EN', '231', '501', '200', '601', '231');
INSERT INTO channellist VALUES (7, 'GB', 'S4C', 'ENTERTAINMENT', 's4c', 'TV', 0, 'CY', NULL, '134', '120', '166', NULL);
INSERT INTO channellist VALUES (8, 'GB', 'Sky Sports Main Event', 'SPORT', 'sky_sports_main_event', 'TV', 1, 'EN', NULL, '401', NULL, '501', NULL);
INSERT INTO channellist VALUES (9, 'GB', 'BBC Radio 4', 'SPEECH', 'bbc_radio_4', 'RADIO', 0, 'EN', '704', '0104', '704', '904', '704');
INSERT INTO channellist VALUES (100, 'IE', 'RTE One', 'ENTERTAINMENT', 'rte_one', 'TV', 0, 'EN', '1', '135', NULL, '101', NULL);
