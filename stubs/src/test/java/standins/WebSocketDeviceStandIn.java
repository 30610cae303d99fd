package standins;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for a device controlled over a WebSocket on 127.0.0.1, as LG webOS TVs are on port 3000:
 * it accepts connections on any path and keeps each text message received.
 */
public class WebSocketDeviceStandIn extends WebSocketServer implements Closeable {
	/** The text messages received. */
	public final List<String> messages = new CopyOnWriteArrayList<String>();
	/** The connections opened. */
	public volatile int connections;

	public WebSocketDeviceStandIn(int port) throws InterruptedException {
		super(new InetSocketAddress("127.0.0.1", port));
		setReuseAddr(true);
		start();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		connections++;
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		messages.add(message);
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void close() throws IOException {
		try {
			stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
