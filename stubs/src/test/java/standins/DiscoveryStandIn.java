package standins;

import java.io.Closeable;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * What the stand-ins for devices found by a UDP search share: a device that listens on 127.0.0.1
 * at the UDP port its kind's search goes to, and answers each search of its kind, to the address
 * and port the search came from. The port is fixed by the protocol, so a bind that fails while
 * another run holds the port is tried again.
 */
public abstract class DiscoveryStandIn implements Closeable {
	private final DatagramSocket socket;
	private final DatagramSocket replySocket;
	private final Thread thread;
	/** The searches answered. */
	public volatile int queries;

	protected DiscoveryStandIn(int port) throws IOException {
		this(port, "127.0.0.1");
	}

	protected DiscoveryStandIn(int port, String address) throws IOException {
		socket = bind(new InetSocketAddress("127.0.0.1", port));
		replySocket = address.equals("127.0.0.1") ? socket : new DatagramSocket(new InetSocketAddress(address, 0));
		thread = new Thread(this::serve, getClass().getSimpleName());
		thread.start();
	}

	/** A socket bound to the address, tried for up to ten seconds while the port is in use. */
	static DatagramSocket bind(InetSocketAddress address) throws IOException {
		for (int attempt = 0;; attempt++) {
			try {
				return new DatagramSocket(address);
			} catch (BindException e) {
				if (attempt == 20) {
					throw e;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException interrupted) {
					throw e;
				}
			}
		}
	}

	/** The answer to a datagram, or null when it is not a search of this kind. */
	protected abstract byte[] answer(byte[] query);

	private void serve() {
		byte[] buffer = new byte[1024];
		while (!socket.isClosed()) {
			DatagramPacket query = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(query);
				byte[] reply = answer(Arrays.copyOf(query.getData(), query.getLength()));
				if (reply != null) {
					queries++;
					replySocket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	@Override
	public void close() {
		socket.close();
		replySocket.close();
		try {
			thread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
