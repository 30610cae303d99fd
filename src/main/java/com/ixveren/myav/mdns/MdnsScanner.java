/*
 * Holds the shared multicast address, running flag and send count that a background QueryLoop
 * thread fills in, and starts that thread when none is running.
 */
package com.ixveren.myav.mdns;

import java.net.InetAddress;

public class MdnsScanner {

    InetAddress groupAddress;
    static public boolean running = false;
    int sentCount = 0;
    /**
     * Reads each pair of hex digits as one byte, so an odd trailing digit is dropped.
     */
    public static byte[] hexToBytes(String source) {
        byte[] bytes = new byte[source.length() / 2];

        int i1 = 0;
        int i2 = 2;
        int i3 = 0;
        while (i3 < bytes.length) {
            bytes[i3] = (byte) Integer.parseInt(source.substring(i1, i2), 16);
            i3 = i3 + 1;
            i1 = i1+2;
            i2 = i2+2;
        }
        return bytes;
    }

    public void start() {
        if (!running) {
            Thread t = new Thread(new QueryLoop(this));
            t.start();
        }
    }
}
