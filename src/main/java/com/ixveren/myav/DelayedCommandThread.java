/*
 * Prepares one connection, picked by listener.connection.index into the shared MyAV, AppState and
 * ConnectionState arrays. It first sizes that channel's buffer, then sends up to two delayed
 * commands taken from the connection's fallback string, and finally flags the connection ready and
 * clears AppState.pairingActive.
 */
package com.ixveren.myav;

class DelayedCommandThread extends Thread {

	final ServerConnectionListener listener;

	DelayedCommandThread(ServerConnectionListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void run() {
		if (MyAV.deviceSettings[listener.connection.index][15] != null) {
			// Settings slot 15 holds the buffer size as decimal text, and 100 extra chars of
			// capacity are added, so "400" gives 500. A non-numeric value throws here and ends the
			// thread before any flag is set.
			int bufferSize = Integer.parseInt(MyAV.deviceSettings[listener.connection.index][15]);
			AppState.channelBuffers[listener.connection.index] = new StringBuilder(bufferSize+100);
		}
		if (listener.connection.fallback!=null) {
			ConnectionState.messageCounters[listener.connection.index] = 0;
			// format: delay----command[----delay----command]
			String[] splitted = listener.connection.fallback.split("----");
			// For "500----A----1000----B" this sleeps 500 ms and sends A, then sleeps 1000 ms and
			// sends B.
			long sleeped = Integer.parseInt(splitted[0]);
			try {
				Thread.sleep(sleeped);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				ConnectionState.clients[listener.connection.index].send(splitted[1]);
			} catch (NullPointerException npe) {
			}
			if (splitted.length>2) {
				sleeped = Integer.parseInt(splitted[2]);
				try {
					Thread.sleep(sleeped);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (ConnectionState.connected[listener.connection.index]) {
					try {
						ConnectionState.clients[listener.connection.index].send(splitted[3]);
					} catch (NullPointerException npe) {
					}
				}
			}
		}
		// The connection is marked ready and pairing cleared even when a send was skipped, and
		// when there were no commands to send.
		MyAV.connectionStates[listener.connection.index][0][11] = "1";
		ConnectionState.connected[listener.connection.index] = true;
		AppState.pairingActive = false;
	}

}
