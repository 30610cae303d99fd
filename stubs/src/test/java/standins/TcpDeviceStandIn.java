package standins;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
