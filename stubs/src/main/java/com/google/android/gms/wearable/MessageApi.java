package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Stands for Google Play Services' MessageApi (Wearable.MessageApi), which cannot be had here. */
public class MessageApi {

	/**
	 * Sends the path (and the data, as text, after a space) to the node, and says whether it got
	 * there; it needs a connected Wearable client.
	 */
	public boolean sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
		if (client == null || !client.isConnected(Wearable.API) || nodeId == null || path == null || !nodeId.startsWith("127.")) {
			return false;
		}
		String[] address = nodeId.split(":");
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 2000);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write(path + (data == null ? "" : " " + new String(data, StandardCharsets.UTF_8)) + "\n");
			out.flush();
			return true;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}
}
