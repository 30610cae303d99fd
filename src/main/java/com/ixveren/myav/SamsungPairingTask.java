package com.ixveren.myav;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The pairing of a Samsung 2014-16 TV for its WebSocket connection (SocketConnectThread).
 * Constructed, it starts itself, and AppState.scanActive is set until it is done. The pairing the
 * TV made comes as "<session id>:<session key in hex>" (column 38, kept as AUTHCOOKIE under column
 * 31): the TV's socket.io server on port 8000 then gives the id of a socket for it
 * (AppState.lastDeviceId, which stands for <samsungsocketurl> in the connection's URL), and key
 * decrypts what the TV sends on that socket. Without a pairing no socket id is given, and the
 * connection is not made.
 */
class SamsungPairingTask extends Thread {

	final String host;
	final String pairing;
	/** The session key of the pairing, null without one. */
	byte[] key;

	SamsungPairingTask(Context context, String host, int slot, String pairing, String deviceKey) {
		this.host = host;
		this.pairing = pairing;
		AppState.scanActive = true;
		start();
	}

	@Override
	public void run() {
		try {
			if (pairing != null && pairing.matches("[^:]+:([0-9a-fA-F]{2})+")) {
				String[] sessionKey = pairing.split(":");
				byte[] bytes = new byte[sessionKey[1].length() / 2];
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = (byte) Integer.parseInt(sessionKey[1].substring(2 * i, 2 * i + 2), 16);
				}
				key = bytes;
				AppState.lastSessionId = sessionKey[0];
				// The socket.io handshake answers "<socket id>:<heartbeat>:<timeout>:<transports>".
				HttpURLConnection handshake = (HttpURLConnection) new URL("http://" + host + ":8000/socket.io/1/").openConnection();
				handshake.setConnectTimeout(3000);
				handshake.setReadTimeout(3000);
				try (BufferedReader in = new BufferedReader(new InputStreamReader(handshake.getInputStream(), StandardCharsets.UTF_8))) {
					String reply = in.readLine();
					if (reply != null && reply.contains(":")) {
						AppState.lastDeviceId = reply.split(":")[0];
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			AppState.scanActive = false;
		}
	}
}
