package com.ixveren.myav;

import android.content.Context;

import com.codebutler.android_websockets.WebSocketClient;

import java.util.Arrays;

/**
 * The WebSocket connections to devices, by device slot. Constructing one opens the slot's
 * connection on a thread of its own (SocketConnectThread).
 */
class ConnectionState {

	/** Whether the slot's connection is up and its start-up commands were sent. */
	static Boolean[] connected = new Boolean[20];
	static WebSocketClient[] clients = new WebSocketClient[20];
	/** The messages received on each slot's connection, counted. */
	static int[] messageCounters = new int[20];

	static {
		Arrays.fill(connected, false);
	}

	/**
	 * Connects the slot to the WebSocket URL; delayedCommands ("delay----command[----delay----command]")
	 * are sent once it is open.
	 */
	ConnectionState(Context context, String url, int index, String delayedCommands) {
		new SocketConnectThread(this, index, context, url, delayedCommands).start();
	}
}
