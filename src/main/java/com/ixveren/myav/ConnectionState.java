package com.ixveren.myav;

import c.d_2;

/**
 * The WebSocket connections to devices, by device slot.
 */
class ConnectionState {

	/** Whether the slot's connection is up; null before its first connect. */
	static Boolean[] connected = new Boolean[20];
	static d_2[] clients = new d_2[20];
}
