package standins;

import android.content.Context;

import com.google.android.gms.wearable.Wearable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for an Android Wear watch paired with the phone: its node listens on 127.0.0.1 (its node
 * id is that address, as the Play Services stand-in takes it) and keeps each message the phone
 * sends it; press sends the phone an action, as the watch's remote does, through Play Services.
 */
public class WatchStandIn implements AutoCloseable {
	/** The messages received from the phone, in order. */
	public final List<String> messages = new CopyOnWriteArrayList<String>();
	/** The watch's node id. */
	public final String node;
	private final ServerSocket server;

	public WatchStandIn() throws IOException {
		server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		node = "127.0.0.1:" + server.getLocalPort();
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket phone = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(phone.getInputStream(), StandardCharsets.UTF_8));
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						messages.add(line);
					}
				} catch (IOException e) {
					// closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** Sends the phone an action (the tag of a button) from this watch. */
	public void press(Context phone, String action) {
		Wearable.deliver(phone, node, action);
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
