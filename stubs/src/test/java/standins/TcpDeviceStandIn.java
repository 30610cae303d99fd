package standins;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A device's TCP control port on 127.0.0.1: it accepts connections, reads each on a thread of its
 * own (read), and can drop them as a device that goes off does.
 */
public abstract class TcpDeviceStandIn implements Closeable {
	private final ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	/** The connections accepted. */
	public volatile int connections;

	protected TcpDeviceStandIn(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		new Thread(this::accept, getClass().getSimpleName()).start();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				clients.add(client);
				connections++;
				new Thread(() -> read(client), getClass().getSimpleName() + "-client").start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Reads what the client sends, and answers it, until the connection ends. */
	protected abstract void read(Socket client);

	/**
	 * Reads CR- or LF-ended lines until the connection ends, keeping each in lines and writing
	 * back, CR-ended, what answer gives for it (nothing for null).
	 */
	protected static void readLines(Socket client, List<String> lines, Function<String, String> answer) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder line = new StringBuilder();
			for (int c = in.read(); c >= 0; c = in.read()) {
				if (c != '\r' && c != '\n') {
					line.append((char) c);
				} else if (line.length() > 0) {
					lines.add(line.toString());
					String reply = answer.apply(line.toString());
					if (reply != null) {
						client.getOutputStream().write((reply + "\r").getBytes(StandardCharsets.US_ASCII));
						client.getOutputStream().flush();
					}
					line.setLength(0);
				}
			}
		} catch (IOException e) {
			// the connection ended
		}
	}

	/** Drops every connection at once (a reset), as a device that goes off does. */
	public void drop() throws IOException {
		for (Socket client : clients) {
			client.setSoLinger(true, 0);
			client.close();
			clients.remove(client);
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
		drop();
	}
}
