/*
 * Opens the connection for device index from its row in MyAV.deviceSettings: column 4 picks the
 * transport, column 3 is the host and column 10 is an optional login sequence. A value starting
 * "ws" builds a ConnectionState, with "<controlip>" replaced by the host. Otherwise a numeric
 * port, optionally marked "*", opens a keep-alive Socket into MyAV.sockets; a ":" or ">" prefix
 * opens none. The login commands are sent next, and for socket ports the reader thread is started
 * after column 34 is set to "1".
 */
package com.ixveren.myav;

import android.content.Context;

import java.net.Socket;

final class ConnectThread extends Thread {
    final int index;
    final Context context;

    ConnectThread(int index, Context context) {
        this.index = index;
        this.context = context;
    }

    public void run() {
        String thisport = MyAV.deviceSettings[index][4];
        // Only the first character is compared against the "*", ":" and ">" markers.
        String starter = thisport.substring(0, 1);
        if (thisport.startsWith("ws")) {
            if (thisport.contains("<controlip>")) {
                thisport = thisport.replace("<controlip>", MyAV.deviceSettings[index][3]);
            }
            new ConnectionState(context, thisport, index, MyAV.deviceSettings[index][10]);
        } else {
            int port = 0;
            try {
                if (starter.equals("*")) {
                    // "*8080" becomes "8080"; replace removes every "*", not just the first.
                    thisport = thisport.replace(starter, "");
                }
                if (!(starter.equals(":") || starter.equals(">"))) {
                    port = Integer.parseInt(thisport);
                    MyAV.sockets[index] = new Socket(MyAV.deviceSettings[index][3], port);
                    MyAV.sockets[index].setKeepAlive(true);
                }

            } catch (Exception e) {
                // A failed connect is only printed; the login commands and the reader start still
                // run.
                e.printStackTrace();
            }

            String loginSequence = MyAV.deviceSettings[index][10];
            // The format is "delay----commands". For "500----PWR%@INP" it waits 500 ms, then sends
            // "PWR" and "INP", each wrapped in prefix column 5 and suffix column 6, 10 ms apart.
            // Sequences holding "$CONNECT-" are not sent here.
            if (loginSequence != null && loginSequence.length() > 0 && !loginSequence.contains("$CONNECT-")) {
                String[] parts = loginSequence.split("----"); //parts[0]=delay
                int connectdelay = Integer.parseInt(parts[0]);
                if (connectdelay > 0) {
                    try {
                        Thread.sleep(connectdelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (parts[1].contains("%@")) {
                    String[] connectParts = parts[1].split("%@");
                    int numberofParts = connectParts.length;
                    String suffix = MyAV.deviceSettings[index][6];
                    for (int d = 0; d < numberofParts; d++) {
                        MyAV.sendCommand(context, MyAV.deviceSettings[index][5] + connectParts[d] + suffix, index, connectParts[d], 9999, null);
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    MyAV.connectionStates[index][0][11] = "1";
                } else {
                    MyAV.connectionStates[index][0][11] = "1";
                    // A single command is sent exactly as written, without the prefix and suffix
                    // columns.
                    MyAV.sendCommand(context, parts[1], index, parts[1], 9999, null);
                }
            }
            // connectionStates[index][0][11] ends as "1" on every path.
            MyAV.connectionStates[index][0][11] = "1";
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!(starter.equals(":") || (starter.equals(">")))) {
                // Column 34 equal to "1" is the condition SocketReaderThread keeps reading under.
                MyAV.deviceSettings[index][34] = "1";
                MyAV.startSocketReader(index);
            }
        }
        // 11 differs from 1, so loops that stop on stopFlag == 1 keep running.
        AppState.stopFlag = 11;
        MyAV.deviceSettings[index][34] = "1";
    }
}
