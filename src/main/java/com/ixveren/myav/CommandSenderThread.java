/*
 * Sends one device command on a background thread, choosing the transport from the command text
 * and the slot's row in MyAV.deviceSettings. Commands containing ",@" are handed back to the
 * listener piece by piece. IR commands in irMode 2 go to the blaster, to IrSender, or to both.
 * Everything else is built from the slot's URL template and goes out in one of four ways: an HTTP
 * POST, PUT or GET, a UDP datagram, a WebSocket message through ConnectionState.clients, or a
 * write on the slot's TCP socket in MyAV.sockets. An I/O failure closes that socket and may ask
 * the listener to reconnect.
 */
package com.ixveren.myav;

import com.ixveren.myav.ir.IrSender;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Every field is final and set only by the constructor, so each instance describes exactly one
 * send performed by run().
 */
class CommandSenderThread extends Thread {

    final String command;
    final String payload;
    /**
     * Row index into MyAV.deviceSettings, MyAV.buttons, MyAV.sockets and the ConnectionState
     * arrays; it must be in range for all of them.
     */
    final int slot;
    /**
     * Index into the slot's button columns in MyAV.buttons; the value 9999 means no button entry,
     * and every MyAV.buttons access below is guarded by subSlot != 9999.
     */
    final int subSlot;
    final NoteListener listener;


    CommandSenderThread(NoteListener listener, String command,String payload, int slot,int subSlot) {
        this.listener =listener;
        this.command=command;
        this.payload=payload;
        this.slot=slot;
        this.subSlot=subSlot;
    }

    @Override
    public void run() {

        PrintWriter out;
        String templateURL;

        String getPath, getData = null;
        String payloadUrl;
        String commandText;
        String encURL, httpBody, encodedPayload, encodedCommand;
        String deviceSetting;

        //for sync ws
        String sendStr;

        // The case is detected on command, but the pieces come from payload split on ",@".
        // Example: payload "A,@B" gives two sendCommand calls, column5+"A"+column6 and then
        // column5+"B"+column6. Nothing else is sent for this case.
        if (command.contains(",@")) {
            String[] newCommand = payload.split(",@");
            for (int xn = 0; xn < newCommand.length; xn++) {
                listener.sendCommand(MyAV.deviceSettings[slot][5] + newCommand[xn] + MyAV.deviceSettings[slot][6], slot,newCommand[xn], subSlot);
            }


        } else if (command.contains("IR--") && MyAV.irMode==2) {
            // components[0] is ignored, [1] and [2] are parsed as ints and [3] is passed as text.
            // Fewer than four parts throws ArrayIndexOutOfBoundsException and a non-numeric part
            // throws NumberFormatException; neither is caught in this branch.
            String[] components = payload.split("--");
            if (MyAV.irBlasterEnabled) {
                listener.sendIr(Integer.parseInt(components[1]), Integer.parseInt(components[2]), components[3]);
            }
            if (MyAV.irSenderEnabled) {
                new IrSender().send(listener.context, Integer.parseInt(components[1]), Integer.parseInt(components[2]), components[3], 999);
            }


        } else {

            System.out.println("tn===" + slot);
            // The <code> placeholder in the column-4 template takes the raw command. Column 16,
            // expanded by formatCommand, is used only as getData further down.
            templateURL = MyAV.deviceSettings[slot][4];
            if (templateURL != null) {
                templateURL = templateURL.replace("<code>", command);
            }
            getPath = MyAV.deviceSettings[slot][16];
            if (getPath != null) {
                getPath = MyAV.formatCommand(getPath, slot);
            }

            try {

                int timeDelay=0;

                // With a button entry, that button's column 10 picks the route. A value starting
                // with ">" is a UDP port: it moves into encURL and httpBody is cleared, so the
                // body branch is skipped. Any other value, including null, keeps the template URL
                // and the column-16 data.
                if (subSlot !=9999) {
                    httpBody = MyAV.buttons[slot][10][subSlot];
                    if (httpBody != null && httpBody.startsWith(">")) {
                        // UDP port, the datagram is sent further down
                        encURL = httpBody;
                        httpBody = null;
                    } else {
                        encURL = templateURL;
                        getData = getPath;
                    }
                } else {
                    encURL = templateURL;
                    httpBody = null;
                    getData = getPath;
                }


                // The command goes through formatCommand only when column 5 contains "b64l";
                // otherwise it is used as given.
                if (MyAV.deviceSettings[slot][5] != null && (MyAV.deviceSettings[slot][5].contains("b64l"))) {
                    commandText = MyAV.formatCommand(command, slot);
                } else {
                    commandText = command;
                }

                // A RAW: payload replaces commandText entirely. String.replace removes every
                // "RAW:" in it, not only the leading one.
                if (payload != null && payload.startsWith("RAW:")) {
                    commandText = MyAV.formatCommand(payload.replace("RAW:", ""), slot);

                }

                // This branch is reached only with a button entry whose column-10 value was
                // non-null and did not start with ">". That value, formatted, is passed to
                // httpPost/httpPut. The button's column 4, when set, gives the delay and must
                // parse as an int.
                if (subSlot != 9999 && httpBody != null) {  // skip ahead when request specific components
                    payloadUrl = payload;
                    payloadUrl = MyAV.formatCommand(payloadUrl, slot);

                    if (MyAV.buttons[slot][4][subSlot] != null) {
                        timeDelay = Integer.parseInt(MyAV.buttons[slot][4][subSlot]);
                    }
                    httpBody = MyAV.formatCommand(httpBody, slot);

                    // swap out identifiers with relevant info
                    encodedPayload = payloadUrl.replace("<controlip>", MyAV.deviceSettings[slot][3]).replace("<port>", encURL);

                    if (encodedPayload.contains("----")) { // url and body separated by ----
                        String[] newEncpayload = encodedPayload.split("----");
                        String oldprefix = newEncpayload[0];
                        if (MyAV.deviceSettings[slot][23] != null && newEncpayload[0] != null) {
                            oldprefix = oldprefix.replace("<uuid>", MyAV.deviceSettings[slot][23]);
                        }
                        if (oldprefix.endsWith("<put>")) {
                            MyAV.httpPut("http://" + oldprefix.replace("<put>", ""), newEncpayload[1], httpBody, slot, timeDelay, null);
                        } else {
                            MyAV.httpPost("http://" + oldprefix, newEncpayload[1], httpBody, slot, timeDelay, null);
                        }
                    } else if (encodedPayload.endsWith("<put>")) {
                        // A "<put>" path goes out as a PUT, as from the screen (CommandSender).
                        MyAV.httpPut("http://" + encodedPayload.replace("<put>", ""), "", httpBody, slot, timeDelay, null);
                    } else {
                        MyAV.httpPost("http://" + encodedPayload, "", httpBody, slot, timeDelay, null);
                    }

                } else {


                    // For AVR devices whose column 26 is set and not "1", column 28 lists
                    // substitutions: entries separated by "%@", each written "from!to", applied in
                    // order. Example: "a!1%@b!2" turns "ab" into "12". An entry without "!"
                    // throws. "@Z@" is removed in both branches.
                    if (MyAV.deviceSettings[slot][2].equals("AVR") && (MyAV.deviceSettings[slot][26] != null && (!MyAV.deviceSettings[slot][26].equals("1")) && MyAV.deviceSettings[slot][28] != null)) {

                        String[] lgCharacters = MyAV.deviceSettings[slot][28].split("%@");
                        for (int x = 0; x < lgCharacters.length; x++) {
                            String[] specsTest = lgCharacters[x].split("!");
                            commandText = commandText.replace(specsTest[0], specsTest[1]);
                        }
                        encodedCommand = commandText.replace("@Z@", "");


                    } else {
                        encodedCommand = commandText.replace("@Z@", "");
                    }

                    // Column 10, the same value TcpConnectThread uses as its login string, is sent
                    // first through the listener. The thread then waits 250 ms before going on
                    // with the rest of this command.
                    if (encodedCommand.contains("<initcon>")) {
                        encodedCommand = encodedCommand.replace("<initcon>", "");
                        deviceSetting = MyAV.deviceSettings[slot][10];
                        listener.sendCommand(deviceSetting, slot,deviceSetting, 9999);
                        int milliToDie = 250;
                        try {
                            Thread.sleep(milliToDie);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Wake-on-LAN uses column 31 and ends the thread without sending the command
                    // itself.
                    if (encodedCommand.contains("<wol>")) {
                        deviceSetting = MyAV.deviceSettings[slot][31];
                        MyAV.sendWakeOnLan(deviceSetting, 7, null);
                        return;
                    }


                    // This case is tested before the UDP and ws cases. A column-16 value of at
                    // least two characters, together with a non-null payload, therefore takes
                    // precedence over them.
                    if (getData != null && payload != null && getData.length() > 1) {

                        encodedCommand = encodedCommand.replace("<code>", payload);
                        getData = getData.replace("<code>", payload);

                        int timeDelay2 = 0;
                        if (subSlot !=9999 && MyAV.buttons[slot][4][subSlot] != null) {
                            timeDelay2 = Integer.parseInt(MyAV.buttons[slot][4][subSlot]);
                        }
                        // getPath2 is column 4 again, but its <code> now receives the encoded
                        // command rather than the raw one used for templateURL. A null column 4
                        // throws NullPointerException here.
                        String getPath2 = MyAV.deviceSettings[slot][4];
                        // "<uuid>" is replaced only when column 23 is set, as in the URL part above.
                        if (MyAV.deviceSettings[slot][23] != null) {
                            getPath2 = getPath2.replace("<uuid>", MyAV.deviceSettings[slot][23]);
                        }
                        getPath2 = getPath2.replace("<code>", encodedCommand);

                        // <get> in payload or url sends a plain GET

                        if (getPath2.contains("<get>") || encodedCommand.contains("<get>")) {
                            // When the command carries <get>, the GET URL is built from payload,
                            // not from the encoded command, with <controlip> filled from column 3.
                            // Otherwise it is column 3 plus the path with <get> removed.
                            // HttpGetTask receives the URL, the slot as a string and an empty
                            // string.
                            if (encodedCommand.contains("<get>")){
                                encodedCommand=   payload.replace("<get>", "").replace("<controlip>", MyAV.deviceSettings[slot][3]);
                                new HttpGetTask().execute(new String[]{"http://" + encodedCommand, "" + slot, ""});
                            }else{
                                new HttpGetTask().execute(new String[]{"http://" + MyAV.deviceSettings[slot][3] + getPath2.replace("<get>", ""), "" + slot, ""});
                            }
                        } else {
                            // Without <get>, the POST goes to the column-3 host plus the filled
                            // path, with the encoded command and the column-16 data as its two
                            // text arguments.
                            MyAV.httpPost("http://" + MyAV.deviceSettings[slot][3] + getPath2, encodedCommand, getData, slot, timeDelay2, null);
                        }

                    } else if (encURL != null && encURL.startsWith(">")) {
                        // ISO-8859-1 maps each character from 0 to 255 to one byte. The socket
                        // binds local port 38999 and is closed after the single send, sent or not.
                        encodedPayload = MyAV.formatCommand(encodedCommand, slot);

                        // Example: encURL ">9760" gives port 9760, sent to the host in column 3.
                        // If local port 38999 is already bound, the constructor throws a
                        // SocketException, which the IOException handler below catches.
                        int intPORT = Integer.parseInt(encURL.replace(">", ""));
                        DatagramSocket clientSocket = new DatagramSocket(38999);
                        try {
                        InetAddress IPAddress = InetAddress.getByName(MyAV.deviceSettings[slot][3]);

                        byte[] sendData = encodedPayload.getBytes("ISO-8859-1");
                        DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, intPORT);
                        clientSocket.send(sendPacket);
                        } finally {
                        clientSocket.close();
                        }
                        return;


                    } else if (encURL != null && encURL.startsWith("ws")) {
                        // A null connected array ends the send without output.
                        if (ConnectionState.connected == null) {
                            return;
                        }
                        // When the slot is not connected, this command is dropped. A new
                        // ConnectionState is built from column 4 (with <controlip> filled) and
                        // column 10, unless pairing or scanning is active, and the command is not
                        // resent afterwards.
                        if (!ConnectionState.connected[slot] || ConnectionState.clients[slot] == null) {
                            System.out.println("reconnect ws " + AppState.pairingActive);
                            if (AppState.pairingActive || AppState.scanActive) {
                                return;
                            }
                            String confURL = MyAV.deviceSettings[slot][4];
                            if (confURL != null) {
                                if (confURL.contains("<controlip>")) {
                                    confURL = confURL.replace("<controlip>", MyAV.deviceSettings[slot][3]);
                                }
                                new ConnectionState(listener.context, confURL, slot, MyAV.deviceSettings[slot][10]);
                            }
                            return;

                        } else {
                            // A command that still starts with RAW: sends the formatted payload in
                            // its place.
                            if (encodedCommand.startsWith("RAW:")) {
                                sendStr = MyAV.formatCommand(payload.replace("RAW:", ""), slot);
                            } else {
                                sendStr = MyAV.formatCommand(encodedCommand, slot);
                            }
                            System.out.println("sending ws==" + sendStr + "PORT=" + slot);
                            ConnectionState.clients[slot].send(sendStr);
                            return;
                        }
                    }


                    else {

                        if (encodedCommand.contains("<onklen>")) {  // length marker becomes a single character
                            // The length is taken before the 8-character marker is replaced.
                            // Example: a 40-character string gives the character with code 17.
                            int onklen = encodedCommand.length() - 23;
                            encodedCommand = encodedCommand.replace("<onklen>", ((char) onklen) + "");

                        }

                        // With no socket for the slot, the command is dropped. Autoflush does not
                        // apply to write(), but checkError() flushes the writer before reporting,
                        // so that call is what pushes the bytes out.
                        if (MyAV.sockets[slot] != null) {
                            out = new PrintWriter(MyAV.sockets[slot].getOutputStream(), true);
                            out.flush();
                            out.write(encodedCommand);
                            if (out.checkError()) {
                                MyAV.writeErrorCount++;
                                if (MyAV.writeErrorCount> 5 && MyAV.suppressAlerts==0){
                                    MyAV.writeErrorCount=0;

                                }
                                // After a write error the socket is closed and rebuilt when column
                                // 34 is "1". TcpConnectThread sets that after connecting.
                                MyAV.sockets[slot].close();
                                if ("1".equals(MyAV.deviceSettings[slot][34])) {
                                    listener.reconnect(slot);
                                }
                            }
                        }
                    }
                }

            } catch (UnknownHostException e1) {
                // UnknownHostException from the UDP host lookup is caught here before the
                // IOException handler, so it is only logged and the TCP socket is left open.
                e1.printStackTrace();
            } catch (IOException e1) {
                // Any I/O failure here, including UDP sends, closes this slot's TCP socket, if it
                // has one, and may reconnect.
                try {
                    if (MyAV.sockets[slot] != null) MyAV.sockets[slot].close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if ("1".equals(MyAV.deviceSettings[slot][34])) {
                    listener.reconnect(slot);
                }
                e1.printStackTrace();
            }
        }
    }
}
