/*
 * Runs as a background thread that, after a short delay, multicasts three fixed mDNS query packets
 * in turn to port 5353 on the shared AppState socket. It sets the scanner's running flag while
 * active and idles while MyAV.runState is not zero or the socket is absent. It stops when runState
 * is 10, discoveryTimeout reaches 999, the elapsed time passes discoveryTimeout seconds, or an
 * exception ends the loop.
 */
package com.ixveren.myav.mdns;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.AppState;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;

class QueryLoop implements Runnable {
    private final MdnsScanner scanner;

    QueryLoop(MdnsScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        try {
            // Delays the first query by half a second; an interrupt is only printed and the loop
            // still starts.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.scanner.running = true;
        try {
            // If resolution fails, the error is printed and groupAddress keeps its earlier value.
            this.scanner.groupAddress = InetAddress.getByName(MyAV.host("224.0.0.251"));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        try {
            // Pre-built mDNS query packets, sent in rotation
            byte[] mBuf = MdnsScanner.hexToBytes("000000000001" + "000000000000" + "0c5f7469766f2d72656d6f7465" + "045f746370056c6f63616c00"
                    + "000c0001");
            byte[] mBuf2 = MdnsScanner.hexToBytes("000000000001" + "000000000000"
                    + "095f7365727669636573075f646e732d7364"
                    + "045f756470056c6f63616c00"
                    + "000c0001");
            byte[] mBuf3 = MdnsScanner.hexToBytes("000000000001" + "000000000000" + "0c5f776f726b73746174696f6e"
                    + "045f746370056c6f63616c00"
                    + "000c0001");

            int i5 = 0;
            long mdnsStartTime = new Date().getTime();
            while (true) {
                // Leaves the loop once runState is 10 or discoveryTimeout is 999 or more; both are
                // read on every pass, so changing either ends the loop at the next check.
                if (!(MyAV.runState != 10 && MyAV.discoveryTimeout < 999)) {
                    break;
                }
                if (MyAV.runState == 0 && AppState.mdnsSocket != null) {

                    // Socket options are reapplied before each send, and a TTL of 2 limits how far
                    // the multicast travels.
                    AppState.mdnsSocket.setBroadcast(true);
                    AppState.mdnsSocket.setLoopbackMode(false);
                    AppState.mdnsSocket.setTrafficClass(0x20);
                    AppState.mdnsSocket.setTimeToLive(2);
                    AppState.mdnsSocket.setReuseAddress(true);

                    DatagramPacket requestPacket = null;
                    // i5 picks the packet: 0, 1 and 2 send mBuf, mBuf2 and mBuf3, after which it
                    // wraps back to 0.
                    if (i5 == 0) {
                        requestPacket = new DatagramPacket(
                                mBuf, mBuf.length, this.scanner.groupAddress, 5353);
                    }

                    if (i5 == 1) {
                        requestPacket = new DatagramPacket(
                                mBuf2, mBuf2.length, this.scanner.groupAddress, 5353);
                    }

                    if (i5 == 2) {
                        requestPacket = new DatagramPacket(
                                mBuf3, mBuf3.length, this.scanner.groupAddress, 5353);
                    }

                    AppState.mdnsSocket.send(requestPacket);
                    long thisTry = new Date().getTime();
                    // A discoveryTimeout of 1 disables the time limit. Otherwise, with 10 for
                    // example, the loop stops after the first send past 10000 ms and sets the
                    // timeout to 1000, which would also fail the test at the top of the loop.
                    if (MyAV.discoveryTimeout != 1 && thisTry - mdnsStartTime > MyAV.discoveryTimeout * 1000) {
                        MyAV.discoveryTimeout = 1000;
                        break;
                    }
                    // With this 1.5-second pause, each of the three packets repeats about every
                    // 4.5 seconds.
                    Thread.sleep(1500);
                    this.scanner.sentCount++;
                    i5++;
                    if (i5 == 3) {
                        i5 = 0;

                    }

                } else {
                    // Socket not available or scanning not active: wait before checking again.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (SocketException e) {
            // A socket error ends the loop and only prints the exception.
            System.err.println(e);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached on every exit, including socket errors, so start can launch a new loop.
        this.scanner.running = false;
    }
}
