package com.ixveren.myav;

import android.content.Context;

import com.samsung.smartview.service.pairing.api.SecurePairingApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The pairing of a Samsung 2014-16 TV for its WebSocket connection (SocketConnectThread).
 * Constructed, it starts itself, and AppState.scanActive is set until it is done. The pairing the
 * TV made comes as "<session id>:<session key in hex>" (column 38, kept as AUTHCOOKIE under column
 * 31): the TV's socket.io server on port 8000 then gives the id of a socket for it
 * (AppState.lastDeviceId, which stands for <samsungsocketurl> in the connection's URL), and key
 * decrypts what the TV sends on that socket. Without a pairing the TV is paired by its pairing
 * service on the same port: it shows a PIN, the user types it into the app's PIN pad (pinState 1 asks for it), and the
 * SecurePairingApi hellos and acknowledgements give the session; with a wrong PIN no socket id is
 * given, and the connection is not made.
 */
class SamsungPairingTask extends Thread {

	/** The app's id and user id on the TV's pairing service. */
	static final String APP_ID = "MyAV";

	final Context context;
	final String host;
	final int slot;
	final String pairing;
	final String deviceKey;
	/** The session key of the pairing, null without one. */
	byte[] key;

	SamsungPairingTask(Context context, String host, int slot, String pairing, String deviceKey) {
		this.context = context;
		this.host = host;
		this.slot = slot;
		this.pairing = pairing;
		this.deviceKey = deviceKey;
		AppState.scanActive = true;
		AppState.lastDeviceId = null;
		start();
	}

	@Override
	public void run() {
		try {
			String pairing = this.pairing != null ? this.pairing : ((MyAV) context).getSetting("AUTHCOOKIE", deviceKey);
			if (pairing == null) {
				pairing = pair();
			}
			if (pairing != null && pairing.matches("[^:]+:([0-9a-fA-F]{2})+")) {
				String[] sessionKey = pairing.split(":");
				byte[] bytes = new byte[sessionKey[1].length() / 2];
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = (byte) Integer.parseInt(sessionKey[1].substring(2 * i, 2 * i + 2), 16);
				}
				key = bytes;
				AppState.lastSessionId = sessionKey[0];
				// The socket.io handshake answers "<socket id>:<heartbeat>:<timeout>:<transports>".
				String reply = request("GET", "http://" + host + ":8000/socket.io/1/", null);
				if (reply != null && reply.contains(":")) {
					AppState.lastDeviceId = reply.split(":")[0];
				}
			} else {
				MyAV.showToast(context, "Not paired with the " + MyAV.deviceSettings[slot][1], true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			AppState.scanActive = false;
		}
	}

	/**
	 * Pairs with the TV by the PIN it shows: the pairing as column 38 keeps it, kept also as
	 * AUTHCOOKIE, or null when the TV does not take the PIN.
	 */
	private String pair() throws IOException {
		String pairingUrl = "http://" + host + ":8000/ws/pairing?app_id=" + APP_ID + "&device_id=" + APP_ID + "&step=";
		request("GET", pairingUrl + "0&type=1", null);
		request("POST", "http://" + host + ":8000/ws/apps/CloudPINPage", "");
		// The PIN pad is shown by the status poller and its OK sets pinState 3.
		MyAV.pinState = 1;
		while ((MyAV.pinState == 1 || MyAV.pinState == 2) && AppState.stopFlag != 1) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return null;
			}
		}
		if (MyAV.pinCode == null) {
			return null;
		}
		SecurePairingApi api = new SecurePairingApi();
		AppState.securePairingApi = api;
		String hello = api.generateServerHello(APP_ID, MyAV.pinCode);
		String reply = request("POST", pairingUrl + "1", "{\"auth_Data\":{\"auth_type\":\"SPC\",\"GeneratorServerHello\":\"" + hello + "\"}}");
		if (!api.parseClientHello(value(reply, "GeneratorClientHello"))) {
			return null;
		}
		reply = request("POST", pairingUrl + "2", "{\"auth_Data\":{\"auth_type\":\"SPC\",\"request_id\":\"0\",\"ServerAckMsg\":\""
				+ api.generateServerAcknowledge() + "\"}}");
		String sessionId = value(reply, "session_id");
		if (sessionId == null || !api.parseClientAcknowledge(value(reply, "ClientAckMsg"))) {
			return null;
		}
		MyAV.deviceSettings[slot][38] = sessionId + ":" + MyAV.bytesToHex(api.getKey());
		((MyAV) context).saveSetting("AUTHCOOKIE", deviceKey, MyAV.deviceSettings[slot][38]);
		return MyAV.deviceSettings[slot][38];
	}

	/** A value of the TV's JSON answer (its auth_data is JSON in a string, quotes escaped), or null. */
	private static String value(String reply, String name) {
		String found = MyAV.findMatch(name + "\\\\?\":\\\\?\"[^\"\\\\]*", reply);
		return found == null ? null : found.substring(found.lastIndexOf('"') + 1);
	}

	/** The text the TV answers to a request, also when it refuses one. */
	private static String request(String method, String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(3000);
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		InputStream stream = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (stream == null) {
			return null;
		}
		StringBuilder reply = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				reply.append(line);
			}
		}
		return reply.toString();
	}
}
