package standins;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for an Orvibo AllOne (IR over Wi-Fi) on the network, at its own loopback address
 * 127.0.0.3, port 10000: it answers the search "hd" 00 06 "qa", which the app sends from its port
 * 10000 to port 10000 of the subnet's broadcast address (on loopback 127.0.0.1), with "hd", the
 * length, "qa" 00, its MAC, six blanks, its MAC reversed, six blanks, its product id and its clock,
 * sent from its own address to the app's port 10000. It hears the search on 127.0.0.1:10000
 * through a socket that takes only datagrams from that port of 127.0.0.1, so that its answers,
 * which come from 127.0.0.3, reach the app's socket. On its own address it takes the IR command
 * "hd", the length, "ic", its MAC, six blanks, 65 00 00 00, a two-byte id and the IR data's length
 * and data (times in microseconds; two-byte numbers low byte first): one addressed to its MAC, of
 * the length it says, is kept and answered "hd" 00 18 "ic", its MAC, six blanks, 00 00 00 00 and
 * the id.
 */
public class OrviboStandIn implements Closeable {
	private static final byte[] SEARCH = { 0x68, 0x64, 0x00, 0x06, 0x71, 0x61 };
	private final byte[] mac;
	private final DatagramSocket search;
	private final DatagramSocket device;
	private final Thread thread;
	private final Thread commands;
	/** The IR codes received, as "<microseconds>,<microseconds>,…". */
	public final List<String> codes = new CopyOnWriteArrayList<String>();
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
		commands = new Thread(this::emit, "OrviboStandIn-ir");
		commands.start();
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

	private void emit() {
		byte[] buffer = new byte[2048];
		while (!device.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				device.receive(packet);
				ByteBuffer in = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
				byte[] head = new byte[6];
				byte[] to = new byte[6];
				in.get(head);
				in.get(to);
				in.position(22);
				byte[] id = { in.get(), in.get() };
				int length = in.get() & 0xFF | (in.get() & 0xFF) << 8;
				if (head[0] != 0x68 || head[1] != 0x64 || ((head[2] & 0xFF) << 8 | head[3] & 0xFF) != packet.getLength()
						|| head[4] != 0x69 || head[5] != 0x63 || !Arrays.equals(to, mac) || length != in.remaining() || length % 2 != 0) {
					continue;
				}
				StringBuilder code = new StringBuilder();
				while (in.hasRemaining()) {
					code.append(code.length() > 0 ? "," : "").append(in.get() & 0xFF | (in.get() & 0xFF) << 8);
				}
				codes.add(code.toString());
				ByteBuffer reply = ByteBuffer.allocate(0x18);
				reply.put(new byte[] { 0x68, 0x64, 0x00, 0x18, 0x69, 0x63 }).put(mac).put("      ".getBytes(StandardCharsets.US_ASCII)).put(new byte[4]).put(id);
				device.send(new DatagramPacket(reply.array(), reply.capacity(), packet.getSocketAddress()));
			} catch (IOException | RuntimeException e) {
				// closed, or too short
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
			commands.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
