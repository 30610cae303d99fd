package com.codebutler.android_websockets;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Stand-in for the WebSocket client of android-websockets (com.codebutler.android_websockets), which
 * is not served by Maven Central; it hands on to Java-WebSocket: connect() connects, send(String)
 * sends, disconnect() closes; events go to the listener.
 */
public class WebSocketClient {

	/**
	 * The listener of the WebSocket client: onConnect() on connect, onMessage(String) and
	 * onMessage(byte[]) on a message, onDisconnect(int, String) on close with code and reason,
	 * onError(Exception) on an error.
	 */
	public interface Listener {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private final org.java_websocket.client.WebSocketClient client;

	public WebSocketClient(URI uri, final Listener listener, List<BasicNameValuePair> headers) {
		client = new org.java_websocket.client.WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				listener.onConnect();
			}

			@Override
			public void onMessage(String message) {
				listener.onMessage(message);
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				listener.onMessage(data);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				listener.onDisconnect(code, reason);
			}

			@Override
			public void onError(Exception ex) {
				listener.onError(ex);
			}
		};
		if (headers != null) {
			for (BasicNameValuePair header : headers) {
				client.addHeader(header.getName(), header.getValue());
			}
		}
	}

	public void connect() {
		client.connect();
	}

	public void send(String message) {
		client.send(message);
	}

	public void disconnect() {
		client.close();
	}
}
