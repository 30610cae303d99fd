package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stands for Google Play Services' Wearable (obfuscated "t"), which cannot be had here: its API
 * token k and its MessageApi c, which carries messages between the phone and a watch. In this
 * stand-in a node id is the address ("127.0.0.1:port") a watch stand-in listens on; a message
 * goes there as one line, its path. A watch's message to the phone comes through deliver.
 */
public class t {

	/** Wearable.API. */
	public static final Object k = "Wearable.API";

	/** Wearable.MessageApi. */
	public static final Messages c = new Messages();

	/** The MessageApi. */
	public static class Messages {

		/**
		 * sendMessage(client, nodeId, path, data): sends the path (and the data, as text, after a
		 * space) to the node, and says whether it got there; it needs a connected Wearable client.
		 */
		public boolean a(GoogleApiClient client, String nodeId, String path, byte[] data) {
			if (client == null || !client.isConnected(k) || nodeId == null || path == null || !nodeId.startsWith("127.")) {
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

	/**
	 * What Play Services does when a watch sends the phone a message: starts the app's listener
	 * service (the one whose intent filter takes MESSAGE_RECEIVED) with the sender's node id
	 * ("node") and the message path ("path").
	 */
	public static void deliver(Context phone, String sourceNode, String path) {
		phone.startService(new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED").setPackage(phone.getPackageName())
				.putExtra("node", sourceNode).putExtra("path", path));
	}
}
