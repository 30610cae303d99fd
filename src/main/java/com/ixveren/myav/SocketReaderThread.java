/*
 * Copies data from device index's socket into AppState.channelBuffers[index], a rolling text
 * buffer capped near deviceSettings[index][15] characters. It runs only when that column holds a
 * size other than 54321. It reuses MyAV.sockets[index] or opens a socket to column 3 on port
 * column 4. Chunks of up to 1024 bytes become text, with delimiter column 11 replaced by ";", "\r"
 * removed and ";#" appended. Reading continues while column 34 is "1".
 */
package com.ixveren.myav;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;

final class SocketReaderThread extends Thread {
    final int index;

    SocketReaderThread(int index) {
        this.index = index;
    }

    public void run() {
        // 54321 means no size was set; it is both the default and the fallback for non-numeric
        // text.
        int bufferSize = 54321;
        int shrinksize = 0;
        if (MyAV.deviceSettings[index][15] != null) {
            try {
                bufferSize = Integer.parseInt(MyAV.deviceSettings[index][15]);
            } catch (NumberFormatException e) {
                System.out.println("Buffersize isn't a number???");
                bufferSize = 54321;
            }
            if (bufferSize != 54321) { //bufferSize set, read data into buffer
                // For bufferSize 10000, shrinksize is 1000 and the builder starts with capacity
                // 11100.
                shrinksize = (int) (bufferSize * 0.1);
                AppState.channelBuffers[index] = new StringBuilder(bufferSize + shrinksize + 100);
                if (MyAV.sockets[index] != null) {
                    try {
                        MyAV.inputStreams[index] = MyAV.sockets[index].getInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Here column 4 must be a bare port number, without the "*" or other
                        // marker prefixes.
                        MyAV.sockets[index] = new Socket(MyAV.deviceSettings[index][3], Integer.parseInt(MyAV.deviceSettings[index][4]));
                        MyAV.inputStreams[index] = MyAV.sockets[index].getInputStream();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.out.println("Sock not started" + index);
                }
                byte[] bufferdata = new byte[1024];
                String tmpstr = "";
                BufferedInputStream dataIn = new BufferedInputStream(MyAV.inputStreams[index]);

                try {
                    // stopFlag and column 34 are rechecked only after the inner read loop reaches
                    // end of stream, followed by a 500 ms pause.
                    while (MyAV.deviceSettings[index][34] != null && MyAV.deviceSettings[index][34].equals("1")) {
                        if (AppState.stopFlag == 1) {
                            break;
                        }
                        // read blocks until data arrives and returns -1 only at end of stream.
                        while (dataIn.read(bufferdata) >= 0) {
                            if (MyAV.deviceSettings[index][34] != null) {
                                String delim = MyAV.deviceSettings[index][11];
                                // With a delimiter ending in "Z", the whole 1024-byte array is
                                // decoded untrimmed, trailing zero bytes included, and also stored
                                // in channelNames[index].
                                if (delim.endsWith("Z")) {
                                    tmpstr = new String(bufferdata);
                                    AppState.channelNames[index] = tmpstr;
                                } else {
                                    tmpstr = new String(bufferdata).trim();
                                    // With delimiter "\n", "PWR1\nVOL20" becomes "PWR1;VOL20" and
                                    // is stored as "PWR1;VOL20;#".
                                    tmpstr = tmpstr.replace(delim, ";");
                                    tmpstr = tmpstr.replace("\r", "");
                                }
                                AppState.channelBuffers[index].append(tmpstr + ";#");
                                // With bufferSize 10000 and length 10050, max(1000, 50) = 1000
                                // characters are cut from the front, leaving 9050.
                                if (AppState.channelBuffers[index].length() > bufferSize) {
                                    // At least the overflow goes, so a chunk bigger than a tenth
                                    // of the size does not make the buffer grow.
                                    AppState.channelBuffers[index].delete(0, Math.max(shrinksize, AppState.channelBuffers[index].length() - bufferSize));
                                }
                                // A fresh array keeps bytes from a longer earlier chunk out of the
                                // next decoded string.
                                bufferdata = new byte[1024];
                            }
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // An IOException ends reading for good; the thread then exits.
                    e.printStackTrace();
                }


            }
        }
    }
}
