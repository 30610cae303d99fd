package c;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Stand-in for the WebSocket client of the library the app was built with (kept under its shipped
 * name), handing on to Java-WebSocket: connect() connects, send(String) sends, disconnect()
 * closes; events go to the listener.
 */
public class d_2 {

	private final WebSocketClient client;

	public d_2(URI uri, final h listener, List<BasicNameValuePair> headers) {
		client = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				listener.a();
			}

			@Override
			public void onMessage(String message) {
				listener.a(message);
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				listener.a(data);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				listener.a(code, reason);
			}

			@Override
			public void onError(Exception ex) {
				listener.a(ex);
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
