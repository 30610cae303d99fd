package standins;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stands for a Keene KIRA IR-over-IP unit on the network. It listens on 127.0.0.1, UDP port 30303,
 * and answers each "disD" discovery query, to the address the query came from, with its name, its
 * mode (stand-alone), its uuid and the port it takes IR commands on, one per CRLF-ended line.
 */
public class KiraStandIn implements Closeable {
	public static final int DISCOVERY_PORT = 30303;

	private final String uuid;
	private final int commandPort;
	private final DatagramSocket socket;
	private final Thread thread;
	/** The discovery queries answered. */
	public volatile int queries;

	public KiraStandIn(String uuid, int commandPort) throws IOException {
		this.uuid = uuid;
		this.commandPort = commandPort;
		socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", DISCOVERY_PORT));
		thread = new Thread(this::serve, "KiraStandIn");
		thread.start();
	}

	private void serve() {
		byte[] buffer = new byte[1024];
		while (!socket.isClosed()) {
			DatagramPacket query = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(query);
				if ("disD".equals(new String(query.getData(), 0, query.getLength(), StandardCharsets.US_ASCII))) {
					byte[] reply = ("KIRA\r\nmode = standAlone\r\n" + uuid + "\r\n" + commandPort + "\r\n")
							.getBytes(StandardCharsets.US_ASCII);
					socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
					queries++;
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	@Override
	public void close() {
		socket.close();
		try {
			thread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
