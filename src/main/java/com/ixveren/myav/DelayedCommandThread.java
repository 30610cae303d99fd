package com.ixveren.myav;

class DelayedCommandThread extends Thread {

	final ServerConnectionListener slot;

	DelayedCommandThread(ServerConnectionListener slot) {
		super();
		this.slot = slot;
	}

	@Override
	public void run() {
		// Setting 15 is a number; the buffer gets 100 more chars, so "400" gives a capacity of
		// 500.
		if (MyAV.deviceSettings[slot.connection.index][15] != null) {
			int bufferSize = Integer.parseInt(MyAV.deviceSettings[slot.connection.index][15]);
			AppState.channelBuffers[slot.connection.index] = new StringBuilder(bufferSize+100);
		}
		if (slot.connection.fallback!=null) {
			ConnectionState.messageCounters[slot.connection.index] = 0;
			// format: delay----command[----delay----command]
			String[] splitted = slot.connection.fallback.split("----");
			// Example: "500----A----1000----B" sends A after 500 ms, then B 1000 ms later, but
			// only if the link is ready by then.
			long sleeped = Integer.parseInt(splitted[0]);
			try {
				Thread.sleep(sleeped);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				// A missing link throws NullPointerException, which is swallowed so the sequence
				// goes on.
				ConnectionState.clients[slot.connection.index].send(splitted[1]);
			} catch (NullPointerException npe) {
			}
			if (splitted.length>2) {
				sleeped = Integer.parseInt(splitted[2]);
				try {
					Thread.sleep(sleeped);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (ConnectionState.connected[slot.connection.index]) {
					try {
						ConnectionState.clients[slot.connection.index].send(splitted[3]);
					} catch (NullPointerException npe) {
					}
				}
			}
		}
		// The connection is marked ready and pairing cleared even when a send was skipped, and
		// when there were no commands to send.
		MyAV.connectionStates[slot.connection.index][0][11] = "1";
		ConnectionState.connected[slot.connection.index] = true;
		AppState.pairingActive = false;
	}

}
