package standins;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stands for a host on the network that offers a service over mDNS (a TiVo's "_tivo-remote._tcp"):
 * from its own loopback address, 127.0.0.2, it announces the service every second, as an mDNS
 * response with a PTR record from the service type to its instance name, to port 5353 of the
 * mDNS group, which on loopback is 127.0.0.1. (It does not answer queries: on loopback the
 * queries go to the app's own port 5353.)
 */
public class MdnsStandIn implements Closeable {
	private final DatagramSocket socket;
	private final Thread thread;
	/** The announcements sent. */
	public volatile int announcements;

	public MdnsStandIn(String service, String instance) throws IOException {
		socket = DiscoveryStandIn.bind(new InetSocketAddress("127.0.0.2", 0));
		byte[] response = response(service, instance);
		thread = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					socket.send(new DatagramPacket(response, response.length, new InetSocketAddress("127.0.0.1", 5353)));
					announcements++;
					Thread.sleep(1000);
				} catch (IOException | InterruptedException e) {
					// closed
				}
			}
		}, "MdnsStandIn");
		thread.start();
	}

	/** A response (id 0, flags 8400) with one answer: service PTR instance.service, TTL 120. */
	private static byte[] response(String service, String instance) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0, 0, (byte) 0x84, 0, 0, 0, 0, 1, 0, 0, 0, 0 });
		byte[] type = name(service);
		out.write(type);
		out.write(new byte[] { 0, 12, 0, 1, 0, 0, 0, 120 });
		byte[] target = name(instance + "." + service);
		out.write(target.length >> 8);
		out.write(target.length);
		out.write(target);
		return out.toByteArray();
	}

	/** A DNS name as length-prefixed labels ending in a zero length. */
	private static byte[] name(String dotted) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String label : dotted.split("\\.")) {
			byte[] bytes = label.getBytes(StandardCharsets.UTF_8);
			out.write(bytes.length);
			out.write(bytes, 0, bytes.length);
		}
		out.write(0);
		return out.toByteArray();
	}

	@Override
	public void close() {
		socket.close();
		thread.interrupt();
		try {
			thread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
