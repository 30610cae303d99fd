/*
 * Process-wide static state shared between threads and services: the sockets that receiver threads
 * open and close, twenty-slot channel name and buffer arrays, session and pairing values, and
 * activity flags. The fields have no locking, and their values last only as long as the process
 * does.
 */
package com.ixveren.myav;

import com.samsung.smartview.service.pairing.api.SecurePairingApi;

import java.net.DatagramSocket;
import java.net.MulticastSocket;
import java.util.ArrayList;

public class AppState {

    public static DatagramSocket unicastSocket;
    public static DatagramSocket broadcastSocket;
    public static MulticastSocket mdnsSocket;
    public static StringBuilder[] channelBuffers = new StringBuilder[20];
    public static String[] channelNames = new String[20];
    /**
     * Loops such as the MdnsReceiver loop and the PIN wait in DeviceRegistrar end when this is 1;
     * any other value leaves them running.
     */
    public static int stopFlag = 0;

    public static String pendingMessage = null;

    public static boolean pairingActive = false;
    public static boolean scanActive = false;
    public static boolean logoDownloadActive = false;
    public static long lastActivityTime = 0;
    public static String lastSessionId;
    public static String lastSessionName;
    public static String lastCookie;
    public static String lastDeviceId;
    public static SecurePairingApi securePairingApi;
    public static ArrayList discoveredList = null;

    public static boolean wolEnabled = false;
    public static boolean debugEnabled = false;
    /** [0]: a value a test build adds to its diagnostics report. */
    public static String[] testValues = new String[1];
}
