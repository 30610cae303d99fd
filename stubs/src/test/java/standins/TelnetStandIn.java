package standins;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for a device with a telnet-style control port on 127.0.0.1, as Denon receivers and Oppo
 * players have: commands are text lines ended by CR. It keeps each line, in the order received.
 */
public class TelnetStandIn implements Closeable {
	private final ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	/** The lines received, without their CR. */
	public final List<String> lines = new CopyOnWriteArrayList<String>();
	/** The connections accepted. */
	public volatile int connections;

	public TelnetStandIn(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		new Thread(this::accept, "TelnetStandIn").start();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				clients.add(client);
				connections++;
				new Thread(() -> read(client), "TelnetStandIn-client").start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void read(Socket client) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder line = new StringBuilder();
			for (int c = in.read(); c >= 0; c = in.read()) {
				if (c == '\r' || c == '\n') {
					if (line.length() > 0) {
						lines.add(line.toString());
					}
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			}
		} catch (IOException e) {
			// the connection ended
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket client : clients) {
			client.close();
		}
	}
}
