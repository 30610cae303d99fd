/*
 * A worker thread that turns one command for one device into outgoing traffic, and may rewrite the
 * command first by filling in level and step values. It reads and updates shared static tables:
 * MyAV.buttons, entries, deviceSettings and sockets, plus AppState and ConnectionState. run()
 * settles "<level>" first, then sends macros and IR codes. Other commands are checked in a fixed
 * order: per-button HTTP body, wake-on-LAN, HTTP body template, UDP port, WebSocket, and last the
 * device's TCP socket as hex or plain text. Most branches return once something is sent, so only
 * the first branch that matches acts.
 */
package com.ixveren.myav;

import android.content.Context;
import android.view.View;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * All fields are set once in the constructor and only read in run(), except the button tables that
 * run() writes; the work happens only after start() is called on this Thread.
 */
final class CommandSender extends Thread {
    final String command;
    /**
     * Column index into MyAV.buttons; run() tests it against 999, 400 and 9999, and with 9999
     * every button-table lookup is skipped.
     */
    final int slot;
    final int deviceIndex;
    /**
     * Raw command text that run() can treat in several ways: a ",@" macro list, "--" IR parts, a
     * "RAW:" replacement, an "Hx" hex sequence, or an HTTP URL.
     */
    final String payload;
    final Context context;
    final View view;

    CommandSender(String command, int slot, int deviceIndex, String payload, Context context, View view) {
        this.command = command;
        this.slot = slot;
        this.deviceIndex = deviceIndex;
        this.payload = payload;
        this.context = context;
        this.view = view;
    }

    @Override
    public void run() {
        String command = this.command;
        // Fills in a level from a template in button column 0 split on "<level>". For example,
        // "MV<level>10<level>40<level>;" splits to "MV","10","40",";", and with entry column 13 at
        // "25" the level is 10+25=35. The command becomes setting 5 + "MV35;" + setting 6. When
        // column 13 is empty, the template's own 40 is used, giving 50.
        if (command.contains("<level>") && slot < 999) {
            String buttonName = MyAV.buttons[deviceIndex][2][slot].replace("DOWN", "");

            // The scan stops at the first null entry row or after 100 rows, and only the first
            // entry whose column 7 ends in "?" plus the button name is used. "DOWN" is stripped
            // from the name, so an up button and its DOWN twin match the same entry.
            for (int k = 0; k < 100 && MyAV.entries[deviceIndex][k][0] != null; k++) {
                if (MyAV.entries[deviceIndex][k][7].endsWith("?" + buttonName)) {
                    String[] levelParts = MyAV.buttons[deviceIndex][0][slot].split("<level>");
                    int level;
                    if (MyAV.entries[deviceIndex][k][13] != null && MyAV.entries[deviceIndex][k][13].length() > 0) {
                        level = Integer.parseInt(MyAV.entries[deviceIndex][k][13]);
                    } else {
                        level = Integer.parseInt(levelParts[2]);
                    }
                    level = Integer.parseInt(levelParts[1]) + level;
                    command = MyAV.deviceSettings[deviceIndex][5] + levelParts[0] + level + levelParts[3] + MyAV.deviceSettings[deviceIndex][6];
                    break;
                }
            }
        }
        // The test is on the command, but the parts come from the payload. Each part is wrapped in
        // the device's prefix (setting 5) and suffix (setting 6) and goes back through sendCommand
        // with the same slot.
        if (command.contains(",@")) {
            System.out.println("IS A MACRO" + payload);
            String[] macroParts = payload.split(",@");
            for (int l = 0; l < macroParts.length; l++) {
                MyAV.sendCommand(context, MyAV.deviceSettings[deviceIndex][5] + macroParts[l] + MyAV.deviceSettings[deviceIndex][6], deviceIndex, macroParts[l], slot, view);
            }
        } else {
            if (command.contains("IR--")) {
                // IR codes are sent only in irMode 2, and then only when the payload is over 15
                // characters or debug is on; otherwise nothing is sent.
                if (MyAV.irMode == 2 && (payload.length() > 15 || AppState.debugEnabled)) {
                    String[] irParts = payload.split("--");
                    MyAV.sendIrCommand(context, irParts, deviceIndex, slot, 999, view);
                }
            } else {
                // The target is setting 4 with "<code>" swapped for the command. A leading ">"
                // later selects UDP and a leading "ws" selects WebSocket.
                String target = MyAV.deviceSettings[deviceIndex][4];
                if (target != null) {
                    target = target.replace("<code>", command);
                }
                String bodyTemplate = MyAV.deviceSettings[deviceIndex][16];
                if (bodyTemplate != null) {
                    bodyTemplate = MyAV.formatCommand(bodyTemplate, deviceIndex);
                }
                try {
                    String httpBody = null;
                    // With a real slot, button column 10 holds an HTTP body. When it starts with
                    // ">" it becomes the target, and both bodies are cleared so the HTTP branches
                    // are skipped and the UDP branch can match.
                    if (slot != 9999) {
                        httpBody = MyAV.buttons[deviceIndex][10][slot];
                        if (httpBody != null) {
                            // A leading '>' marks a per-button UDP port instead of an HTTP body
                            if (httpBody.startsWith(">"))
                            {
                                target = httpBody;
                                httpBody = null;
                                bodyTemplate = null;
                            }
                        }
                    }
                    // Devices whose prefix setting contains "b64l" have the whole command passed
                    // through formatCommand here, before the message id is filled in.
                    if (MyAV.deviceSettings[deviceIndex][5] != null && MyAV.deviceSettings[deviceIndex][5].contains("b64l")) {
                        command = MyAV.formatCommand(command, deviceIndex);
                    }
                    if (command != null) {
                        // The shared message id is incremented on every pass through here, whether
                        // or not "<msgid>" was in the command.
                        command = command.replace("<msgid>", "" + MyAV.messageId);
                        MyAV.messageId++;
                    }
                    // Stepped level with the form text¬%step,limit¬%rest. Going up from a stored
                    // 40 with "5,80" gives 45, capped at 80. A DOWN button with "5,0" gives 35,
                    // floored at 0. The value is stored in this slot and in the neighbouring slot,
                    // and the command becomes text+value+rest. With no stored value, 50 is used.
                    if (command.contains("\u00ac%")) {
                        if (deviceIndex < 20 && slot < 400) {
                            // Stepped level: text, then "step,limit", then the rest of the command
                            String[] stepParts = command.split("\u00ac%", -1);
                            String[] levelParts = stepParts[1].split(",");
                            int max;
                            if (MyAV.buttons[deviceIndex][11][slot] != null) {
                                if (MyAV.buttons[deviceIndex][2][slot].endsWith("DOWN")) {
                                    max = Integer.parseInt(MyAV.buttons[deviceIndex][11][slot]) - Integer.parseInt(levelParts[0]);
                                    if (max < Integer.parseInt(levelParts[1])) {
                                        max = Integer.parseInt(levelParts[1]);
                                    }
                                    MyAV.buttons[deviceIndex][11][slot - 1] = "" + max;
                                } else {
                                    max = Integer.parseInt(MyAV.buttons[deviceIndex][11][slot]) + Integer.parseInt(levelParts[0]);
                                    if (max > Integer.parseInt(levelParts[1])) {
                                        max = Integer.parseInt(levelParts[1]);
                                    }
                                    MyAV.buttons[deviceIndex][11][slot + 1] = "" + max;
                                }
                            } else {
                                MyAV.buttons[deviceIndex][11][slot] = "50";
                                max = 50;
                            }
                            MyAV.buttons[deviceIndex][11][slot] = "" + max;
                            command = stepParts[0] + max + stepParts[2];
                        }
                    }
                    // A "RAW:" payload replaces the command built so far, including any level or
                    // step values.
                    if (payload != null && payload.startsWith("RAW:")) {
                        command = payload.replace("RAW:", "");
                        command = MyAV.formatCommand(command, deviceIndex);
                    }
                    String payload1 = payload;
                    if (MyAV.deviceSettings[deviceIndex][2] != null) {
                        // For an "AVR" device whose setting 26 is not "1", setting 28 holds
                        // "from!to" pairs separated by "%@", applied in order. The trimmed result
                        // also becomes payload1, which the "<get>" URL below uses in place of the
                        // payload.
                        if (MyAV.deviceSettings[deviceIndex][2].equals("AVR") && MyAV.deviceSettings[deviceIndex][26] != null && !MyAV.deviceSettings[deviceIndex][26].equals("1") && MyAV.deviceSettings[deviceIndex][28] != null) {
                            String[] replacements = MyAV.deviceSettings[deviceIndex][28].split("%@");
                            for (int i1 = 0; i1 < replacements.length; i1++) {
                                String[] pair = replacements[i1].split("!");
                                command = command.replace(pair[0], pair[1]);
                            }
                            command = command.replace("@Z@", "");
                            payload1 = command.trim();
                        } else {
                            command = command.replace("@Z@", "");
                        }
                    } else {
                        command = command.replace("@Z@", "");
                    }
                    // Per-button HTTP path. The URL is the formatted payload with "<controlip>"
                    // and "<port>" filled in. Text after "----" goes to httpPut or httpPost as
                    // their second argument. A "<put>" ending selects PUT, otherwise POST. The
                    // timeout comes from button column 4 and is 0 when that is null.
                    if (slot != 9999 && httpBody != null) {
                        int timeout = 0;
                        if (command.contains("<get>")) {
                            new HttpGetTask().execute(new String[]{"http://" + payload1.replace("<get>", "").replace("<controlip>", MyAV.deviceSettings[deviceIndex][3]), "" + deviceIndex, ""});
                            return;
                        }
                        String url = MyAV.formatCommand(payload, deviceIndex);
                        if (MyAV.buttons[deviceIndex][4][slot] != null) {
                            timeout = Integer.parseInt(MyAV.buttons[deviceIndex][4][slot]);
                        }
                        String body = MyAV.formatCommand(httpBody, deviceIndex);
                        url = url.replace("<controlip>", MyAV.deviceSettings[deviceIndex][3]);
                        url = url.replace("<port>", target);
                        if (url.contains("----")) {
                            String[] urlParts = url.split("----");
                            url = urlParts[0];
                            if (MyAV.deviceSettings[deviceIndex][23] != null && url != null) {
                                url = url.replace("<uuid>", MyAV.deviceSettings[deviceIndex][23]);
                            }
                            if (url.endsWith("<put>")) {
                                MyAV.httpPut("http://" + url.replace("<put>", ""), urlParts[1], body, deviceIndex, timeout, null);
                            } else {
                                MyAV.httpPost("http://" + url, urlParts[1], body, deviceIndex, timeout, null);
                            }
                        } else if (url.endsWith("<put>")) {
                            MyAV.httpPut("http://" + url.replace("<put>", ""), "", body, deviceIndex, timeout, null);
                        } else {
                            MyAV.httpPost("http://" + url, "", body, deviceIndex, timeout, null);
                        }
                        return;
                    }
                    // "<initcon>" first sends the device's connect string (setting 10) with slot
                    // 9999 through sendCommand. It then waits 250 ms before this command goes on.
                    if (command.contains("<initcon>")) {
                        command = command.replace("<initcon>", "");
                        MyAV.sendCommand(context, MyAV.deviceSettings[deviceIndex][10], deviceIndex, MyAV.deviceSettings[deviceIndex][10], 9999, view);
                        try {
                            Thread.sleep(250L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Wake-on-LAN sends only the setting 31 value; the command itself is not sent.
                    if (command.contains("<wol>")) {
                        MyAV.sendWakeOnLan(MyAV.deviceSettings[deviceIndex][31], 7, null);
                        return;
                    }
                    // Template path. "<code>" in both the command and the body template is
                    // replaced by the payload. The command's text then fills "<code>" in setting 4
                    // to make the path. "<get>" in the command text fetches the payload as a URL.
                    // "<get>" in the path alone fetches control IP + path. "<put>" selects PUT and
                    // anything else is POSTed to control IP + path.
                    if (bodyTemplate != null && payload != null && bodyTemplate.length() > 1) {
                        int timeout = 0;
                        String codeText = command.replace("<code>", payload);
                        String bodyText = bodyTemplate.replace("<code>", payload);
                        if (slot != 9999 && MyAV.buttons[deviceIndex][4][slot] != null) {
                            timeout = Integer.parseInt(MyAV.buttons[deviceIndex][4][slot]);
                        }
                        String urlTemplate = MyAV.deviceSettings[deviceIndex][4];
                        // Setting 4 must be non-null on this path; "<uuid>" is replaced only when
                        // setting 23 is set.
                        String withUuid = MyAV.deviceSettings[deviceIndex][23] == null ? urlTemplate : urlTemplate.replace("<uuid>", MyAV.deviceSettings[deviceIndex][23]);
                        String path = withUuid.replace("<code>", codeText);
                        if (path.contains("<get>") || codeText.contains("<get>")) {
                            if (codeText.contains("<get>")) {
                                new HttpGetTask().execute(new String[]{"http://" + payload.replace("<get>", "").replace("<controlip>", MyAV.deviceSettings[deviceIndex][3]), "" + deviceIndex, ""});
                                return;
                            }
                            new HttpGetTask().execute(new String[]{"http://" + MyAV.deviceSettings[deviceIndex][3] + path.replace("<get>", ""), "" + deviceIndex, ""});
                            return;
                        }
                        if (path.contains("<put>") || codeText.contains("<put>")) {
                            MyAV.httpPut("http://" + MyAV.deviceSettings[deviceIndex][3] + path.replace("<put>", ""), codeText.replace("<put>", ""), bodyText, deviceIndex, timeout, null);
                            return;
                        }
                        MyAV.httpPost("http://" + MyAV.deviceSettings[deviceIndex][3] + path, codeText, bodyText, deviceIndex, timeout, null);
                        return;
                    }
                    if (target != null && target.startsWith(">")) {
                        String packetText = MyAV.formatCommand(command, deviceIndex);
                        // For example, a target of ">4998" sends the packet to port 4998 on the
                        // control IP in setting 3.
                        int udpPort = Integer.parseInt(target.replace(">", ""));
                        // The fixed local port 38999 means a bind failure lands in the IOException
                        // handler below, which also closes the device's TCP socket. The socket is
                        // closed after the send, sent or not, so the port is free for the next.
                        DatagramSocket socket = new DatagramSocket(38999);
                        try {
                        InetAddress inetAddress = InetAddress.getByName(MyAV.deviceSettings[deviceIndex][3]);
                        // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so byte
                        // values built into the string arrive unchanged.
                        byte[] messageBytes = packetText.getBytes("ISO-8859-1");
                        System.out.println("butyip=====" + packetText);
                        DatagramPacket sendPacket = new DatagramPacket(messageBytes, messageBytes.length, inetAddress, udpPort);
                        socket.send(sendPacket);
                        } finally {
                        socket.close();
                        }
                        return;
                    }

                    if (target != null && target.startsWith("ws")) {
                        // When the connection table itself is null, nothing is sent.
                        if (ConnectionState.connected != null) {
                            if (!ConnectionState.connected[deviceIndex] || ConnectionState.clients[deviceIndex] == null) {
                                // While pairing or scanning, no connection is opened and the
                                // command is dropped.
                                if (AppState.pairingActive || AppState.scanActive) return;
                                // Not connected yet: open a WebSocket to the configured address
                                String wsUrl = MyAV.deviceSettings[deviceIndex][4];
                                if (wsUrl != null) {
                                    if (wsUrl.contains("<controlip>")) {
                                        wsUrl = wsUrl.replace("<controlip>", MyAV.deviceSettings[deviceIndex][3]);
                                    }
                                    // Opening the connection returns straight away, so the command
                                    // that caused it is not sent; only a later command goes out
                                    // once the client exists.
                                    new ConnectionState(context, wsUrl, deviceIndex, MyAV.deviceSettings[deviceIndex][10]);
                                }
                                return;
                            }
                            String message;
                            if (command.startsWith("RAW:")) {
                                message = payload.replace("RAW:", "");
                                message = MyAV.formatCommand(message, deviceIndex);
                            } else {
                                message = MyAV.formatCommand(command, deviceIndex);
                            }
                            ConnectionState.clients[deviceIndex].send(message);
                        }

                        return;
                    }
                    // "<onklen>" becomes one char whose code is the length minus 23, counted with
                    // the tag still in place. For example, a 30-char command gets char code 7 and
                    // ends up 23 chars long.
                    if (command.contains("<onklen>")) {
                        command = command.replace("<onklen>", "" + (char) (command.length() - 23));
                    }
                    // Without an open TCP socket one is opened first; when none opens, the command is
                    // dropped.
                    if (MyAV.sockets[deviceIndex] == null || MyAV.sockets[deviceIndex].isClosed()) MyAV.connect(context, deviceIndex);
                    if (MyAV.sockets[deviceIndex] == null || MyAV.sockets[deviceIndex].isClosed()) return;
                    // An "Hx" payload is sent as hex and the command text is ignored. For devices
                    // whose connect string starts with "$CONNECT", the socket is closed and
                    // reopened before sending and closed again afterwards.
                    if (payload != null && payload.startsWith("Hx")) {
                        String hexCommand = payload;
                        boolean reconnected = false;
                        if (MyAV.deviceSettings[deviceIndex][10] != null && MyAV.deviceSettings[deviceIndex][10].startsWith("$CONNECT")) {
                            if (MyAV.sockets[deviceIndex] != null && MyAV.sockets[deviceIndex].isConnected())
                                MyAV.sockets[deviceIndex].close();
                            MyAV.connect(context, deviceIndex);
                            reconnected = true;
                        }
                        if (hexCommand.contains("!@")) {
                            String[] hexParts = hexCommand.split("!@");
                            for (int i2 = 0; i2 < hexParts.length; i2++) {
                                // Parts starting with "HxW" are waits and send nothing. "HxWAIT-x"
                                // waits for a reply starting with x, and "HxWsecs-n" sleeps n
                                // milliseconds. Every other part goes to sendHex in order.
                                if (hexParts[i2] != null && hexParts[i2].startsWith("HxW")) {
                                    if (hexParts[i2] != null && hexParts[i2].startsWith("HxWAIT-")) {
                                        // Wait until the device answers with the expected prefix
                                        hexParts[i2] = hexParts[i2].replace("HxWAIT-", "");
                                        // channelNames is cleared first so an earlier reply cannot
                                        // match. The counter adds 50 per 10 ms sleep, so the wait
                                        // ends after 40 rounds, about 400 ms, unless the reply
                                        // arrives or stopFlag is 1.
                                        int counter = 0;
                                        AppState.channelNames[deviceIndex] = "";
                                        while (!AppState.channelNames[deviceIndex].startsWith(hexParts[i2]) && AppState.stopFlag != 1 && counter < 2000) {
                                            counter += 50;
                                            try {
                                                Thread.sleep(10L);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        int wait = Integer.parseInt(hexParts[i2].replace("HxWsecs-", ""));
                                        try {
                                            Thread.sleep(wait);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    MyAV.sendHex(hexParts[i2], deviceIndex);
                                }
                            }
                        } else {
                            MyAV.sendHex(hexCommand, deviceIndex);
                        }
                        // Only a socket reopened for this send is closed here; a socket that was
                        // already open stays open.
                        if ((reconnected == true) & (MyAV.sockets[deviceIndex] != null))
                            MyAV.sockets[deviceIndex].close();
                        return;
                    }
                    // write() does not flush even with auto-flush set, because only println and
                    // format do. checkError() flushes the writer, so the bytes leave here and any
                    // write failure shows up in its result.
                    final PrintWriter outgoing = new PrintWriter(MyAV.sockets[deviceIndex].getOutputStream(), true);
                    outgoing.flush();
                    outgoing.write(command);
                    if (outgoing.checkError()) {
                        // The error count is shared by all devices. The toast shows on the sixth
                        // failure in a row, unless alerts are suppressed, and the count is then
                        // reset to 0. Setting 34 equal to "1" turns on the reconnect after the
                        // socket is closed.
                        MyAV.writeErrorCount++;
                        if (MyAV.writeErrorCount > 5 && MyAV.suppressAlerts == 0) {
                            MyAV.showToast(context, "CONNECTION ERROR\nPlease check to see if another device/app is connected to the " + MyAV.deviceSettings[deviceIndex][0] + " " + MyAV.deviceSettings[deviceIndex][1], Boolean.valueOf(false));
                            MyAV.writeErrorCount = 0;
                        }
                        MyAV.sockets[deviceIndex].close();
                        if ("1".equals(MyAV.deviceSettings[deviceIndex][34])) {
                            MyAV.connect(context, deviceIndex);
                        }
                        return;
                    }

                    return;
                } catch (UnknownHostException unknownHostException) {
                    unknownHostException.printStackTrace();
                } catch (IOException ioException) {
                    // Any I/O failure closes this device's TCP socket, including a UDP bind
                    // failure on port 38999. It reconnects only when setting 34 is "1".
                    try {
                        if (MyAV.sockets[deviceIndex] != null) MyAV.sockets[deviceIndex].close();
                    } catch (IOException ioException2) {
                        ioException2.printStackTrace();
                    }
                    if (MyAV.deviceSettings[deviceIndex][34] != null && MyAV.deviceSettings[deviceIndex][34].equals("1")) {
                        MyAV.connect(context, deviceIndex);
                    }
                    ioException.printStackTrace();
                }
            }
        }
    }
}
