package standins;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for an Onkyo receiver's ISCP control port on 127.0.0.1. It reads ISCP frames: "ISCP",
 * the header size and the data size (4 bytes each, big-endian), the version and 3 reserved bytes,
 * then as many data bytes as the header gives: "!1" (a receiver), the command and an end mark
 * (CR, LF or EOF). It keeps each frame's command, and can drop its connections as a receiver that
 * goes off does.
 */
public class IscpStandIn implements Closeable {
	private final ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	/** The commands received, without "!1" and the end mark, as "PWR01". */
	public final List<String> commands = new CopyOnWriteArrayList<String>();
	/** The connections accepted. */
	public volatile int connections;

	public IscpStandIn(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		new Thread(this::accept, "IscpStandIn").start();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				clients.add(client);
				connections++;
				new Thread(() -> read(client), "IscpStandIn-client").start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void read(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			byte[] magic = new byte[4];
			while (true) {
				in.readFully(magic);
				if (!"ISCP".equals(new String(magic, StandardCharsets.US_ASCII))) {
					throw new IOException("not an ISCP frame");
				}
				int headerSize = in.readInt();
				int dataSize = in.readInt();
				in.skipBytes(headerSize - 12);
				byte[] data = new byte[dataSize];
				in.readFully(data);
				String message = new String(data, StandardCharsets.US_ASCII);
				if (message.startsWith("!1")) {
					commands.add(message.substring(2).replaceAll("[\r\n\u001a]+$", ""));
				}
			}
		} catch (IOException e) {
			// the connection ended
		}
	}

	/** Closes the connections open now, as a receiver switched off at the wall does. */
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
