/*
 * Handles one incoming message on a connection and then watches the connection for idleness. run
 * increments the connection's message counter and decodes the payload of a receiveCommon message
 * into the connection's channel buffer. It then waits; if no later message has moved the counter
 * within about 25 seconds and the app has not been stopped, it disconnects the client and marks
 * the connection as not connected.
 */
package com.ixveren.myav;

import java.util.Date;

class ReceiveCommonThread extends Thread {

	final String callmessage;
	final ServerConnectionListener listener;
	ReceiveCommonThread(ServerConnectionListener listener, String message) {
		this.listener = listener;
		callmessage = message;
	}

	@Override
	public void run() {
		// The counter value read here identifies this message. A newer thread for the same index
		// increments the counter, which ends this thread's wait and stops it from disconnecting.
		ConnectionState.messageCounters[listener.connection.index] = ConnectionState.messageCounters[listener.connection.index] +1;
		int x = ConnectionState.messageCounters[listener.connection.index];

		if (callmessage != null
				&& callmessage.contains("receiveCommon")) {
					// The fixed prefix is removed and the rest is split on colons. The third
					// field, with quotes and closing braces dropped, goes through b_2 built with
					// the session key unless it equals the plugin marker, and the result is
					// appended to the buffer.
					String stripped = callmessage.replace(
							"5::/com.samsung.companion:", "");

					if (stripped != null && stripped.contains(":")) {
						String[] data = stripped.split(":");

						if (data.length > 2) {
							String decoded = data[2].replace("\"", "")
									.replace("}", "");
							if (!decoded.equals("[{\\plugin\\")) {
								decoded = new com.samsung.smartview.service.b_2(listener.connection.session.key)
										.a(decoded);
								if (AppState.channelBuffers[listener.connection.index] != null) {
									AppState.channelBuffers[listener.connection.index].append(decoded);
								}
							}
						}
					}

				}

				// Wait up to 25 seconds unless stopped or superseded by a newer message
				long ms = new Date().getTime();
				while ((AppState.stopFlag != 1
						&& AppState.stopFlag != 9 && ms + 25000 > new Date()
						.getTime())
						&& (x == ConnectionState.messageCounters[listener.connection.index])) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				// The disconnect runs only when no newer message arrived, the connection is still
				// marked connected and stopFlag is neither 1 nor 9. The same two stopFlag values
				// also end the wait above early.
				if ((x == ConnectionState.messageCounters[listener.connection.index])
						&& (ConnectionState.connected[listener.connection.index] == true)
						&& AppState.stopFlag != 9
						&& AppState.stopFlag != 1) {
					if (ConnectionState.clients != null) {
						ConnectionState.clients[listener.connection.index].disconnect();
					}
					
					 ConnectionState.connected[listener.connection.index] = false;
					 AppState.pairingActive=false;
				}

	}
}
