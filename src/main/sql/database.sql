-- myDB (asset database.db): network device/model list, read by ModelListTask, MakeListLoader, MenuOptionClickListener RESETINPUTS, MyAV.queryCodeRow, and MyAV for device models and their buttons.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
-- products: a model's make, type, ports, inputs ("label!code;…"), command prefix/suffix, year, login sequence, HTTP body template, power-check URL, volumes, two offsets "a,b" added to the volume shown, between which the volume preset (VOLCHANGE-) switches, and features (device column 33: $GUI, a net list of its own screen, which its net inputs open).
CREATE TABLE products (make TEXT, model TEXT, type TEXT, xmlurl TEXT, openport TEXT, inputs TEXT, port TEXT, prefix TEXT, suffix TEXT, year TEXT, login TEXT, body TEXT, powercheck TEXT, volumes TEXT, features TEXT);
-- buttons: a model's commands; body is a command's own HTTP body (button field 10), its code then the URL to send it to, ending in <put> for a PUT.
CREATE TABLE buttons (_id INTEGER PRIMARY KEY, make TEXT, model TEXT, command TEXT, code TEXT, delay TEXT, name TEXT, repeat TEXT, body TEXT);
INSERT INTO products (make, model, type, xmlurl, openport, inputs, port, prefix, suffix, year, login) VALUES ('ONKYO', 'TX-NR509', 'AVR', NULL, '60128', 'BD/DVD!SLI10;CBL/SAT!SLI01;GAME!SLI02;TV/CD!SLI23;TUNER!SLI24;NET!SLI2B', '60128', 'ISCP;Dc0;Dc0;Dc0;Dc16;Dc0;Dc0;Dc0;<onklen>;Dc1;Dc0;Dc0;Dc0;!1', ';Dc13;', '2010', NULL);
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
-- A Sony Bravia TV found by SSDP (its description's modelName), controlled over HTTP: port holds the IRCC control path, each button's code the IRCC code sent there in body's SOAP envelope, with the cookie the TV set when paired.
INSERT INTO products (make, model, type, xmlurl, openport, inputs, port, prefix, suffix, year, login, body) VALUES ('SONY', 'KDL-55W805B', 'TV', NULL, '80', 'HDMI 1!AAAAAgAAABoAAABaAw==;HDMI 2!AAAAAgAAABoAAABbAw==;HDMI 3!AAAAAgAAABoAAABcAw==;HDMI 4!AAAAAgAAABoAAABdAw==', '/sony/IRCC', '', '', '2014', NULL, '<?xml version="1.0"?><s:Envelope xmlns:s="http://schemas.xmlsoap.org/soap/envelope/" s:encodingStyle="http://schemas.xmlsoap.org/soap/encoding/"><s:Body><u:X_SendIRCC xmlns:u="urn:schemas-sony-com:service:IRCC:1"><IRCCCode><code></IRCCCode></u:X_SendIRCC></s:Body></s:Envelope>');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SONY', 'KDL-55W805B', 'PWOFF', 'AAAAAQAAAAEAAAAvAw==', 'Off');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SONY', 'KDL-55W805B', 'VOLUP', 'AAAAAQAAAAEAAAASAw==', 'Vol +');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SONY', 'KDL-55W805B', 'VOLDOWN', 'AAAAAQAAAAEAAAATAw==', 'Vol -');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SONY', 'KDL-55W805B', 'MUTE', 'AAAAAQAAAAEAAAAUAw==', 'Mute');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SONY', 'KDL-55W805B', 'CHANNELUP', 'AAAAAQAAAAEAAAAQAw==', 'Ch +');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SONY', 'KDL-55W805B', 'CHANNELDOWN', 'AAAAAQAAAAEAAAARAw==', 'Ch -');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SONY', 'KDL-55W805B', 'INPUT', 'AAAAAQAAAAEAAAAlAw==', 'Input');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SONY', 'KDL-55W805B', 'HOME', 'AAAAAQAAAAEAAABgAw==', 'Home');
-- Devices of the sending tests: an AVR over telnet, a TV over HTTP, a TV over WebSocket, a UDP light link, a TV woken over LAN.
INSERT INTO products (make, model, type, openport, port, prefix, suffix, year, login) VALUES ('DENON', 'AVR-X1100W', 'AVR', '23', '23', '', ';Dc13;', '2014', '0----PW?%@SI?');
INSERT INTO buttons (make, model, command, code, name, repeat) VALUES ('DENON', 'AVR-X1100W', 'PWON', 'PWON', 'On', NULL);
INSERT INTO buttons (make, model, command, code, name, repeat) VALUES ('DENON', 'AVR-X1100W', 'PWOFF', 'PWSTANDBY', 'Off', NULL);
INSERT INTO buttons (make, model, command, code, name, repeat) VALUES ('DENON', 'AVR-X1100W', 'VOLUP', 'MVUP', 'Vol +', '150');
INSERT INTO buttons (make, model, command, code, name, repeat) VALUES ('DENON', 'AVR-X1100W', 'VOLDOWN', 'MVDOWN', 'Vol -', '150');
INSERT INTO buttons (make, model, command, code, name, repeat) VALUES ('DENON', 'AVR-X1100W', 'ALLPOWERON', 'ALLPOWERON', 'All on', NULL);
INSERT INTO buttons (make, model, command, code, name, repeat) VALUES ('DENON', 'AVR-X1100W', 'ALLPOWER=PWOFF=null=50', 'ALLPOWER', 'All off', NULL);
INSERT INTO products (make, model, type, port, prefix, suffix, year, body) VALUES ('PHILIPS', '55PFS6401', 'TV', ':1925/1/input/key', '', '', '2015', '{"key":"<code>"}');
INSERT INTO buttons (make, model, command, code, name) VALUES ('PHILIPS', '55PFS6401', 'PWON', 'Standby', 'Power');
INSERT INTO buttons (make, model, command, code, name, body) VALUES ('PHILIPS', '55PFS6401', 'MUTE', '<controlip>:1925/1/input/key<put>', 'Mute', '{"key":"Mute"}');
INSERT INTO buttons (make, model, command, code, name) VALUES ('PHILIPS', '55PFS6401', 'INFO', '<controlip>:1925/1/system<get>', 'Info');
INSERT INTO buttons (make, model, command, code, name) VALUES ('PHILIPS', '55PFS6401', '1', 'Digit1', '1');
INSERT INTO buttons (make, model, command, code, name) VALUES ('PHILIPS', '55PFS6401', '0', 'Digit0', '0');
INSERT INTO buttons (make, model, command, code, name) VALUES ('PHILIPS', '55PFS6401', '5', 'Digit5', '5');
INSERT INTO buttons (make, model, command, code, name) VALUES ('PHILIPS', '55PFS6401', 'CURSORENTER', 'Confirm', 'OK');
-- An HDMI input of the TV's code library: a TV's settings offer it as its HDMI input (HDMI-HDMI1).
INSERT INTO buttons (make, model, command, code, name) VALUES ('PHILIPS', '55PFS6401', 'HDMI1', 'HDMI 1', 'HDMI 1');
INSERT INTO products (make, model, type, openport, port, prefix, suffix, year, login) VALUES ('LG', '55UH6150', 'TV', 'ws://<controlip>:3000', 'ws://<controlip>:3000', '', '', '2016', '0----{"type":"register","id":"register_0"}');
INSERT INTO buttons (make, model, command, code, name) VALUES ('LG', '55UH6150', 'VOLUP', '{"type":"request","uri":"ssap://audio/volumeUp"}', 'Vol +');
INSERT INTO buttons (make, model, command, code, name) VALUES ('LG', '55UH6150', 'KEYBOARDINPUT', '{"type":"request","uri":"ssap://com.webos.service.ime/insertText","payload":{"text":"<inputtext>"}}', 'Keyboard');
INSERT INTO products (make, model, type, openport, port, prefix, suffix, year) VALUES ('LIGHTWAVERF', 'LW-WIFILINK', 'LIGHTS', '>9760', '>9760', '<msgid>,', '', '2013');
INSERT INTO buttons (make, model, command, code, name) VALUES ('LIGHTWAVERF', 'LW-WIFILINK', 'PWON', '!R1D1F1', 'On');
INSERT INTO buttons (make, model, command, code, name) VALUES ('LIGHTWAVERF', 'LW-WIFILINK', 'PWOFF', '!R1D1F0', 'Off');
INSERT INTO products (make, model, type, port, prefix, suffix, year) VALUES ('SONY', 'KDL-50W805B', 'TV', ':80', '', '', '2014');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SONY', 'KDL-50W805B', 'PWON', '<wol>', 'Power on');
-- Live status.
-- statusentries: a model's status entries, as MyAV.loadStatus reads them into MyAV.entries[dev][y]:
-- type (field 0), command "query%@reply regex" (1), period ms, 99999 single shot (2), allzones "0" polls
-- in every zone, else "1" (4), statuskey (7; its part before "?" is the group key, field 10),
-- cleanup jobs (8), startdelay ms (12), cmdindex (14, button slot), viewid (15).
CREATE TABLE statusentries (_id INTEGER PRIMARY KEY, model TEXT, type TEXT, command TEXT, period TEXT, allzones TEXT, statuskey TEXT, cleanup TEXT, startdelay TEXT, cmdindex TEXT, viewid TEXT);
-- statusmodels: a model's reply buffer size (device column 15; the socket reader reads only with one)
-- and the reply delimiter it reads as ";" (column 11).
CREATE TABLE statusmodels (model TEXT, buffersize TEXT, delimiter TEXT);
-- An Onkyo receiver whose ISCP frame length is counted for each command (<onklen>), so status queries fit.
INSERT INTO products (make, model, type, openport, inputs, port, prefix, suffix, year, login, volumes, features) VALUES ('ONKYO', 'TX-NR616', 'AVR', '60128', 'BD/DVD!SLI10;GAME!SLI02;TV/CD!SLI23;NET!SLI2B;TUNER![TUNER];TuneIn![TUNEIN]', '60128', 'ISCP;Dc0;Dc0;Dc0;Dc16;Dc0;Dc0;Dc0;<onklen>;Dc1;Dc0;Dc0;Dc0;!1', ';Dc13;', '2012', NULL, '0,-82', '$GUI');
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR616', 'PWON', 'PWR01', 'On');
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR616', 'PWOFF', 'PWR00', 'Off');
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR616', 'VOLUP', 'MVLUP', 'Vol +');
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR616', 'VOLDOWN', 'MVLDOWN', 'Vol -');
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR616', 'MUTEON', 'AMT01', 'Mute');
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR616', 'MUTEOFF', 'AMT00', 'Unmute');
-- Its network standby, which the device's settings switch on and off.
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR616', 'NETWORKSTANDBYON', 'NSB01', 'Network standby on');
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR616', 'NETWORKSTANDBYOFF', 'NSB00', 'Network standby off');
-- Its tuner: the button of the bracketed input [TUNER] makes the tuner's status rows (group AVR-TUNER) the polled ones.
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR616', 'TUNER', 'SLI24', 'Tuner');
-- Its net audio: the button of the bracketed input [TUNEIN] selects NET, then the TuneIn service (NSV0E, the code the screen keeps), and makes the net rows (group AVR-NET) the polled ones.
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR616', 'TUNEIN', 'SLI2B,@NSV0E0', 'TuneIn');
INSERT INTO statusmodels (model, buffersize, delimiter) VALUES ('TX-NR616', '4000', char(26));
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR616', 'TCP', 'PWRQSTN%@(?s)(?<=!1PWR)0[01](?!.*!1PWR)', '5000', '1', 'AVR?POWER', 'REPLACE01%@PWON!REPLACE00%@PWOFF', '200');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR616', 'TCP', 'SLIQSTN%@(?s)SLI[0-9A-F]{2}(?!.*SLI)', '5000', '1', 'AVR?INPUT', NULL, '300');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR616', 'TCP', 'MVLQSTN%@(?s)(?<=!1MVL)[0-9A-F]{2}(?!.*!1MVL)', '5000', '1', 'AVR?VOL', 'HEX2DEC', '400');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR616', 'TCP', 'AMTQSTN%@(?s)(?<=!1AMT)0[01](?!.*!1AMT)', '5000', '1', 'AVR?MUTE', NULL, '500');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR616', 'TCP', 'IFAQSTN%@(?s)(?<=!1IFA)[^;]*(?!.*!1IFA)', '5000', '1', 'AVR?AUDIOINFO', NULL, '600');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR616', 'TCP', 'TUNQSTN%@(?s)(?<=!1TUN)[0-9]{5}(?!.*!1TUN)', '1000', '1', 'AVR-TUNER?TUNERFREQ', NULL, '200');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR616', 'TCP', 'NLTQSTN%@(?s)(?<=!1NLT)[0-9A-F]{14}(?!.*!1NLT)', '1000', '1', 'AVR-NET?NETUPDATE', NULL, '200');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR616', 'TCP', 'NATQSTN%@(?s)(?<=!1NAT)[^;]*(?!.*!1NAT)', '1000', '1', 'AVR-NET?ARTIST', NULL, '300');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR616', 'TCP', 'NALQSTN%@(?s)(?<=!1NAL)[^;]*(?!.*!1NAL)', '1000', '1', 'AVR-NET?ALBUM', NULL, '400');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR616', 'TCP', 'NTIQSTN%@(?s)(?<=!1NTI)[^;]*(?!.*!1NTI)', '1000', '1', 'AVR-NET?TRACKTITLE', NULL, '500');
-- Its album art (a model before 2014): the JPEG that the receiver sends in NJA packets (1 JPEG, then 0 first, 1 next, 2 last, and the data in hex), from the last first packet to the last, where the reader's chunk marks (;#) may split a packet; the cleanup drops those marks, the frames between the packets' data, and NJA.
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR616', 'TCP', '(?s)N(?:;#)?J(?:;#)?A(?:;#)?1(?:;#)?0(?!.*NJA10).*N(?:;#)?J(?:;#)?A(?:;#)?1(?:;#)?2(?:[0-9A-F]|;#)*', '1000', '1', 'AVR-NET?ALBUMART', 'REGREP;#!REGREP(?s);?\n?ISCP.*?NJA1[12]!REGREP^NJA', '600');
-- The start command's receiver (a UPnP stand-in found as TX-NR509) shows its status from the ISCP stand-in.
INSERT INTO statusmodels (model, buffersize, delimiter) VALUES ('TX-NR509', '4000', char(26));
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR509', 'TCP', 'PWRQSTN%@(?s)(?<=!1PWR)0[01](?!.*!1PWR)', '5000', '1', 'AVR?POWER', 'REPLACE01%@PWON!REPLACE00%@PWOFF', '200');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR509', 'TCP', 'SLIQSTN%@(?s)SLI[0-9A-F]{2}(?!.*SLI)', '5000', '1', 'AVR?INPUT', NULL, '300');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR509', 'TCP', 'MVLQSTN%@(?s)(?<=!1MVL)[0-9A-F]{2}(?!.*!1MVL)', '5000', '1', 'AVR?VOL', 'HEX2DEC', '400');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('TX-NR509', 'TCP', 'AMTQSTN%@(?s)(?<=!1AMT)0[01](?!.*!1AMT)', '5000', '1', 'AVR?MUTE', NULL, '500');
-- A Denon receiver on its telnet port; volume 0-98 shown in dB (MATHS-80).
INSERT INTO products (make, model, type, openport, inputs, port, prefix, suffix, year, login) VALUES ('DENON', 'AVR-X2000', 'AVR', '23', 'DVD!SIDVD;BD!SIBD;GAME!SIGAME;TV!SITV', '23', '', ';Dc13;', '2013', NULL);
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2000', 'PWON', 'PWON', 'On');
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2000', 'PWOFF', 'PWSTANDBY', 'Off');
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2000', 'VOLUP', 'MVUP', 'Vol +');
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2000', 'VOLDOWN', 'MVDOWN', 'Vol -');
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2000', 'MUTEON', 'MUON', 'Mute');
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2000', 'MUTEOFF', 'MUOFF', 'Unmute');
-- Zone 2 (ZONE2REPLACES): in zone 2 a command's main-zone prefixes are replaced ("from!to" joined by "%@").
-- Sound modes (MODE-<mode as the receiver reports it>), shown as tiles that its sound mode row highlights.
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2000', 'MODE-STEREO', 'MSSTEREO', 'Stereo');
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2000', 'MODE-DIRECT', 'MSDIRECT', 'Direct');
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2000', 'ZONE2REPLACES', 'SI!Z2%@PWON!Z2ON%@PWSTANDBY!Z2OFF%@MV!Z2%@PW?!Z2?', 'Zone 2');
-- Zone 2's replies turned back into the main zone's (ZONE2REPLACESREPLY, "main!zone" pairs), which the status rows compare.
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2000', 'ZONE2REPLACESREPLY', 'PWON!Z2ON%@PWOFF!Z2OFF', 'Zone 2 replies');
INSERT INTO statusmodels (model, buffersize, delimiter) VALUES ('AVR-X2000', '4000', char(13));
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('AVR-X2000', 'TCP', 'PW?%@(?s)(PW|Z2)(ON|STANDBY|OFF)(?!.*(PW|Z2)(ON|STANDBY|OFF))', '5000', '1', 'AVR?POWER', 'REPLACESTANDBY%@OFF', '200');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('AVR-X2000', 'TCP', 'SI?%@(?s)SI[A-Z0-9/.]+(?!.*SI[A-Z])', '5000', '1', 'AVR?INPUT', NULL, '300');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('AVR-X2000', 'TCP', 'MV?%@(?s)(?<=MV)[0-9]{2}(?![0-9])(?!.*MV[0-9])', '5000', '1', 'AVR?VOL', 'MATHS-80', '400');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('AVR-X2000', 'TCP', 'MU?%@(?s)(?<=MU)(ON|OFF)(?!.*MU(ON|OFF))', '5000', '1', 'AVR?MUTE', 'REPLACEON%@1!REPLACEOFF%@0', '500');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('AVR-X2000', 'TCP', 'MS?%@(?s)(?<=MS)[A-Z0-9]+(?!.*MS[A-Z])', '1000', '1', 'AVR?MODE', NULL, '600');
-- A Denon receiver whose sound mode line (MS) goes through each clean-up job in turn, one status row a job,
-- each row's regex picking its own kind of reply ("MSTIME0A0203").
INSERT INTO products (make, model, type, openport, port, prefix, suffix, year) VALUES ('DENON', 'AVR-X3000', 'AVR', '23', '23', '', ';Dc13;', '2013');
INSERT INTO statusmodels (model, buffersize, delimiter) VALUES ('AVR-X3000', '4000', char(13));
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('AVR-X3000', 'TCP', 'MS?%@(?s)(?<=MSALTER)[0-9]{4}(?!.*MSALTER)', '500', '1', 'AVR?DSP', 'ALTER(000,002)02%@Stereo!ALTER(002,004)02%@Surround', '100');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('AVR-X3000', 'TCP', '(?s)(?<=MSTIME)[0-9A-F]{6}(?!.*MSTIME)', '500', '1', 'AVR?DSP', 'FORMATYAMAHA', '100');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('AVR-X3000', 'TCP', '(?s)PLAY [0-9]+ [0-9]+(?!.*PLAY)', '500', '1', 'AVR?DSP', 'REPLACEPLAY%@Track!FORMATPIONEER', '100');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('AVR-X3000', 'TCP', '(?s)(?<=MSHEX)[0-9A-F]{4}(?!.*MSHEX)', '500', '1', 'AVR?DSP', 'CH2AS(000,002)!CH2AS(002,004)', '100');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('AVR-X3000', 'TCP', '(?s)(?<=MSLEVEL)[0-9]+(?!.*MSLEVEL)', '500', '1', 'AVR?DSP', 'MATHS/10!MATHS+0.5', '100');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('AVR-X3000', 'TCP', '(?s)(?<=MSNAME)[A-Z0-9_]+(?!.*MSNAME)', '500', '1', 'AVR?DSP', 'REGREP_+%@ ', '100');
-- A Denon receiver with network audio: its list read over HTTP (AppCommand GetNetAudioStatus), its cursor moved and its input set over telnet; NET is a source the receiver lists, and it has a button to browse a DLNA media server.
INSERT INTO products (make, model, type, openport, inputs, port, prefix, suffix, year, features) VALUES ('DENON', 'AVR-X2300W', 'AVR', '23', 'NET![NET]', '23', '', ';Dc13;', '2016', '$GUI');
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2300W', 'PWON', 'PWON', 'On');
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2300W', 'NET', 'SINET', 'Net audio');
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2300W', 'CURSORUP', 'MNCUP', 'Up');
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2300W', 'CURSORDOWN', 'MNCDN', 'Down');
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2300W', 'NOCODE-DLNA', '', 'Media server');
-- An Oppo Blu-ray player on its telnet port (verbose replies "@QDT OK BD-MV"): its disc type shown as a logo, and where it plays, or its play state when it does not.
INSERT INTO products (make, model, type, openport, port, prefix, suffix, year) VALUES ('OPPO', 'BDP-103', 'BDP', '23', '23', '', ';Dc13;', '2012');
INSERT INTO buttons (make, model, command, code, name) VALUES ('OPPO', 'BDP-103', 'PLAY', '#PLA', 'Play');
INSERT INTO buttons (make, model, command, code, name) VALUES ('OPPO', 'BDP-103', 'STOP', '#STP', 'Stop');
INSERT INTO statusmodels (model, buffersize, delimiter) VALUES ('BDP-103', '4000', char(13));
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('BDP-103', 'TCP', '#QDT%@(?s)(?<=@QDT OK )[A-Z -]+(?!.*@QDT)', '1000', '1', 'BDP?DISCTYPE', 'REPLACEBD-MV%@BD!REPLACEDVD-VIDEO%@DVD!REPLACENO DISC%@NODISC', '200');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('BDP-103', 'TCP', '#QPL%@(?s)(?<=@(QPL|PLA|STP) OK )[A-Z ]+(?!.*@(QPL|PLA|STP) )', '1000', '1', 'BDP?STATUS', 'REPLACEPLAY%@Play', '300');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('BDP-103', 'TCP', '#QEL%@(?s)(?<=@QEL OK )[0-9:]+(?!.*@QEL)', '1000', '1', 'BDP?TRACKTIME', NULL, '400');
-- A TV on a telnet-style port (10002): its channel's number and name, from the channel list, and its logo.
INSERT INTO products (make, model, type, openport, port, prefix, suffix, year) VALUES ('SHARP', 'LC-60LE650', 'TV', '10002', '10002', '', ';Dc13;', '2014');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SHARP', 'LC-60LE650', 'CHANNELUP', 'CHUP', 'Ch +');
INSERT INTO statusmodels (model, buffersize, delimiter) VALUES ('LC-60LE650', '4000', char(13));
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('LC-60LE650', 'TCP', 'DCCH?%@(?s)(?<=DCCH)[0-9]{4}(?!.*DCCH)', '1000', '1', 'TV?CHANNEL', NULL, '200');
-- products.powercheck: the URL whose answer tells the box's power (device column 25; 200 is on,
-- anything else or no answer is off), "<controlip>" standing for the box's address.
INSERT INTO products (make, model, type, port, prefix, suffix, year, body, powercheck) VALUES ('SKY', 'DRX890', 'SAT', ':9006/remote/key', '', '', '2011', '{"key":"<code>"}', 'http://<controlip>:9006/system/power');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SKY', 'DRX890', 'PWON', 'poweron', 'On');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SKY', 'DRX890', 'PWOFF', 'standby', 'Standby');
-- The models that the network searches other than UPnP find: the model a reply names,
-- or the one its finder gives the kind (IR boxes "^IRB", the LightwaveRF Link, a TiVo over mDNS).
INSERT INTO products (make, model, type, year) VALUES ('LG', 'LGBDPDMR', 'BD', '2012');
INSERT INTO products (make, model, type, year) VALUES ('GEEKLINK', 'REMOTEBOX', '^IRB', '2014');
INSERT INTO products (make, model, type, openport, port, year) VALUES ('GLOBALCACHE', 'ITACHIP2IR', '^IRB', '4998', '4998', '2010');
INSERT INTO products (make, model, type, port, year) VALUES ('KEENE', 'KIRA', '^IRB', '65432', '2010');
INSERT INTO products (make, model, type, openport, port, prefix, suffix, year) VALUES ('LIGHTWAVERF', 'LIGHTWAVERF', '!LIGHTS', '>9760', '>9760', '<msgid>,', '', '2013');
INSERT INTO products (make, model, type, openport, port, prefix, suffix, year) VALUES ('TIVO', 'TIVOREMOTE', 'DVR', '31339', '31339', 'IRCODE ', ';Dc13;', '2010');
INSERT INTO products (make, model, type, year) VALUES ('ORVIBO', 'ALLONE', '^IRB', '2014');
-- Two set-top boxes of two types, for the model list's type filter.
INSERT INTO products (make, model, type, year) VALUES ('HUMAX', 'HDR-FOX T2', 'HDR', '2010');
INSERT INTO products (make, model, type, year) VALUES ('HUMAX', 'HB-1100S', 'SAT', '2012');
-- applists: the models that list their installed apps over HTTP, read by MyAV.importApps: the list's URL, the AppChannelImporter handler of its XML and the URL of an app's logo (<controlip> the device's address, <appauid> the app's id; the app's name follows).
CREATE TABLE applists (model TEXT, listurl TEXT, handler TEXT, logourl TEXT);
INSERT INTO applists VALUES ('55UH6150', 'http://<controlip>:8082/udap/api/data?target=applist_get&type=1&index=0&number=0', 'LGTVXMLHandler', 'http://<controlip>:8082/udap/api/data?target=appicon_get&auid=<appauid>&appname=');
INSERT INTO products (make, model, type, year) VALUES ('SONY', 'BDP-S5500', 'BD', '2014');
INSERT INTO applists VALUES ('BDP-S5500', 'http://<controlip>:50202/appslist', 'SONYBDPXMLHandler', NULL);
INSERT INTO products (make, model, type, year) VALUES ('ROKU', '3500X', 'IPTV', '2014');
INSERT INTO applists VALUES ('3500X', 'http://<controlip>:8060/query/apps', 'ROKUXMLHandler', 'http://<controlip>:8060/query/icon/<appauid>?name=');
-- A TV that pairs by a code it shows: polled with AUTH and the code typed (<authcookie> until then); while it answers AUTHREQ the app has it show the code (AUTHCODESHOW) and asks for it.
INSERT INTO products (make, model, type, openport, port, prefix, suffix, year) VALUES ('GENERIC', 'CODEPAIR-TV', 'TV', '52381', '52381', '', ';Dc13;', '2015');
INSERT INTO buttons (make, model, command, code, name) VALUES ('GENERIC', 'CODEPAIR-TV', 'AUTHCODESHOW', 'SHOWCODE', 'Show code');
INSERT INTO statusmodels (model, buffersize, delimiter) VALUES ('CODEPAIR-TV', '2000', char(13));
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('CODEPAIR-TV', 'TCP', 'AUTH <authcookie>%@(?s)AUTHREQ(?!.*AUTHOK)', '1000', '1', 'TV?AUTHCODE', NULL, '200');
-- A light bridge: a Hue-style bridge on HTTP port 80, its lights read by the HUEUPDATE status entry
-- (hue.HueUpdateTask, every 3 s in every zone) and switched, dimmed and stepped on the lights screen. Found by
-- SSDP, it is reached where its description is served; its user (column 38) is given by the pairing prompt,
-- which asks for one (POST /api) until the bridge, its link button pressed, answers with it.
INSERT INTO products (make, model, type, port, prefix, suffix, year) VALUES ('PHILIPS', 'BSB002', '!LIGHTS', ':80', '', '', '2015');
INSERT INTO buttons (make, model, command, code, name) VALUES ('PHILIPS', 'BSB002', 'PAIRINGMSG', 'MESSAGE', 'Press the link button on the bridge.');
INSERT INTO buttons (make, model, command, code, name, body) VALUES ('PHILIPS', 'BSB002', 'PAIRINGSTART', '<controlip><port>/api%@(?<="username":")\w+', 'Pair', '{"devicetype":"myav#phone"}');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('BSB002', 'HUEUPDATE', 'HUEUPDATE', '3000', '0', 'LIGHTS?STATE', NULL, '200');
-- A Samsung 2014-16 TV: paired by the PIN it shows (SamsungPairingTask, port 8000), then driven over its socket.io
-- WebSocket on the same port (port; <samsungsocketurl> is the socket the pairing's handshake gives), joined by the login
-- "delay----message"; each key goes as a callCommon message of the paired session (<sessionid>), and the TV's answers,
-- encrypted with the session key, are read into a reply buffer (statusmodels).
INSERT INTO products (make, model, type, port, prefix, suffix, year, login) VALUES ('SAMSUNG', 'UE40H6400', 'TV', 'ws://<controlip>:8000/socket.io/1/websocket/<samsungsocketurl>', '', '', '2014', '200----1::/com.samsung.companion');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SAMSUNG', 'UE40H6400', 'PWOFF', '5::/com.samsung.companion:{"name":"callCommon","args":[{"Session_Id":<sessionid>,"body":"KEY_POWEROFF"}]}', 'Off');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SAMSUNG', 'UE40H6400', 'VOLUP', '5::/com.samsung.companion:{"name":"callCommon","args":[{"Session_Id":<sessionid>,"body":"KEY_VOLUP"}]}', 'Vol +');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SAMSUNG', 'UE40H6400', 'VOLDOWN', '5::/com.samsung.companion:{"name":"callCommon","args":[{"Session_Id":<sessionid>,"body":"KEY_VOLDOWN"}]}', 'Vol -');
INSERT INTO buttons (make, model, command, code, name) VALUES ('SAMSUNG', 'UE40H6400', 'MUTE', '5::/com.samsung.companion:{"name":"callCommon","args":[{"Session_Id":<sessionid>,"body":"KEY_MUTE"}]}', 'Mute');
INSERT INTO statusmodels (model, buffersize, delimiter) VALUES ('UE40H6400', '4000', NULL);
-- A device paired by the PIN it shows over TCP: the pairing prompt (dialogs.PairingDialog) shows PAIRINGMSG's name
-- with an input of its code's type (PIN), sends PAIRINGSTART's command and polls with it until the reply regex after "%@"
-- finds the key, which is kept as AUTHCOOKIE; the typed PIN is sent as it is, in the device's prefix and suffix.
INSERT INTO products (make, model, type, openport, port, prefix, suffix, year) VALUES ('GENERIC', 'PINPAIR-AVR', 'AVR', '52391', '52391', '', ';Dc13;', '2015');
INSERT INTO buttons (make, model, command, code, name) VALUES ('GENERIC', 'PINPAIR-AVR', 'PAIRINGMSG', 'PIN', 'Enter the PIN it shows.');
INSERT INTO buttons (make, model, command, code, name) VALUES ('GENERIC', 'PINPAIR-AVR', 'PAIRINGSTART', 'PAIR?;Dc13;%@(?<=KEY=)\w+', 'Pair');
INSERT INTO buttons (make, model, command, code, name) VALUES ('GENERIC', 'PINPAIR-AVR', 'PWON', 'PWON', 'On');
INSERT INTO statusmodels (model, buffersize, delimiter) VALUES ('PINPAIR-AVR', '2000', char(13));
-- The key that takes a receiver's net audio list up a folder (RETURN, the list screen's Back).
INSERT INTO buttons (make, model, command, code, name) VALUES ('ONKYO', 'TX-NR616', 'RETURN', 'NTCRETURN', 'Back');
INSERT INTO buttons (make, model, command, code, name) VALUES ('DENON', 'AVR-X2300W', 'RETURN', 'MNRTN', 'Back');
-- The AVR-X2300W's now playing, read from its on-screen lines (NSE answers NSE0 to NSE8, CR-ended): while NSE0 is
-- "Now Playing ...", NSE1 is the title, NSE2 the artist and NSE4 the album; the last screen's lines only (no NSE0 after).
-- The title row sends NSE; the artist and album rows read the same answer.
INSERT INTO statusmodels (model, buffersize, delimiter) VALUES ('AVR-X2300W', '4000', char(13));
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('AVR-X2300W', 'TCP', '(?s)(?<=NSE0Now Playing[^#]{0,400}NSE2)[^;]*(?!.*NSE0)', '1000', '1', 'AVR-NET?ARTIST', NULL, '300');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('AVR-X2300W', 'TCP', '(?s)(?<=NSE0Now Playing[^#]{0,400}NSE4)[^;]*(?!.*NSE0)', '1000', '1', 'AVR-NET?ALBUM', NULL, '300');
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) VALUES ('AVR-X2300W', 'TCP', 'NSE%@(?s)(?<=NSE0Now Playing[^#]{0,400}NSE1)[^;]*(?!.*NSE0)', '1000', '1', 'AVR-NET?TRACKTITLE', NULL, '300');
-- An Onkyo receiver of 2014 (the TX-NR616's commands, inputs and status rows), whose album art is served over HTTP
-- (album_art.cgi, fetched when the title changes), so it has no NJA art row.
INSERT INTO products (make, model, type, openport, inputs, port, prefix, suffix, year, login, volumes, features) SELECT make, 'TX-NR636', type, openport, inputs, port, prefix, suffix, '2014', login, volumes, features FROM products WHERE model='TX-NR616';
INSERT INTO buttons (make, model, command, code, delay, name, repeat) SELECT make, 'TX-NR636', command, code, delay, name, repeat FROM buttons WHERE model='TX-NR616' ORDER BY _id;
INSERT INTO statusmodels (model, buffersize, delimiter) SELECT 'TX-NR636', buffersize, delimiter FROM statusmodels WHERE model='TX-NR616';
INSERT INTO statusentries (model, type, command, period, allzones, statuskey, cleanup, startdelay) SELECT 'TX-NR636', type, command, period, allzones, statuskey, cleanup, startdelay FROM statusentries WHERE model='TX-NR616' AND statuskey<>'AVR-NET?ALBUMART' ORDER BY _id;
