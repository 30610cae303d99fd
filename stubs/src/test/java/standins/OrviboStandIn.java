package standins;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stands for an Orvibo AllOne (IR over Wi-Fi) on the network, at its own loopback address
 * 127.0.0.3, port 10000: it answers the search "hd" 00 06 "qa", which the app sends from its port
 * 10000 to port 10000 of the subnet's broadcast address (on loopback 127.0.0.1), with "hd", the
 * length, "qa" 00, its MAC, six blanks, its MAC reversed, six blanks, its product id and its clock,
 * sent from its own address to the app's port 10000. It hears the search on 127.0.0.1:10000
 * through a socket that takes only datagrams from that port of 127.0.0.1, so that its answers,
 * which come from 127.0.0.3, reach the app's socket.
 */
public class OrviboStandIn implements Closeable {
	private static final byte[] SEARCH = { 0x68, 0x64, 0x00, 0x06, 0x71, 0x61 };
	private final byte[] mac;
	private final DatagramSocket search;
	private final DatagramSocket device;
	private final Thread thread;
	/** The searches answered. */
	public volatile int queries;

	/** mac: six bytes. */
	public OrviboStandIn(byte[] mac) throws IOException {
		this.mac = mac;
		// Both share the port with the app's socket, which binds it for all addresses.
		search = shared(new InetSocketAddress("127.0.0.1", 10000));
		search.connect(new InetSocketAddress("127.0.0.1", 10000));
		device = shared(new InetSocketAddress("127.0.0.3", 10000));
		thread = new Thread(this::serve, "OrviboStandIn");
		thread.start();
	}

	private static DatagramSocket shared(InetSocketAddress address) throws IOException {
		DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(address);
		return socket;
	}

	private void serve() {
		byte[] buffer = new byte[1024];
		while (!search.isClosed()) {
			DatagramPacket query = new DatagramPacket(buffer, buffer.length);
			try {
				search.receive(query);
				if (Arrays.equals(Arrays.copyOf(query.getData(), query.getLength()), SEARCH)) {
					byte[] reply = answer();
					device.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
					queries++;
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	private byte[] answer() {
		byte[] blanks = "      ".getBytes(StandardCharsets.US_ASCII);
		byte[] reversed = new byte[6];
		for (int i = 0; i < 6; i++) {
			reversed[i] = mac[5 - i];
		}
		byte[] product = "IRD005".getBytes(StandardCharsets.US_ASCII);
		ByteBuffer reply = ByteBuffer.allocate(7 + 6 + 6 + 6 + 6 + 6 + 4);
		reply.put(new byte[] { 0x68, 0x64 }).putShort((short) reply.capacity()).put(new byte[] { 0x71, 0x61, 0x00 }).put(mac).put(blanks)
				.put(reversed).put(blanks).put(product).putInt((int) (System.currentTimeMillis() / 1000));
		return reply.array();
	}

	@Override
	public void close() {
		search.close();
		device.close();
		try {
			thread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
