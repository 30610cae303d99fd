package standins;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for a device that takes commands as UDP datagrams on 127.0.0.1, as a LightwaveRF Wi-Fi
 * Link does on port 9760. It keeps each datagram as text, one character a byte.
 */
public class UdpDeviceStandIn implements Closeable {
	private final DatagramSocket socket;
	/** The datagrams received. */
	public final List<String> datagrams = new CopyOnWriteArrayList<String>();

	public UdpDeviceStandIn(int port) throws IOException {
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress("127.0.0.1", port));
		new Thread(this::receive, getClass().getSimpleName()).start();
	}

	private void receive() {
		byte[] buffer = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				received(packet.getData(), packet.getLength());
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Keeps a datagram received. */
	protected void received(byte[] data, int length) {
		datagrams.add(new String(data, 0, length, StandardCharsets.ISO_8859_1));
	}

	@Override
	public void close() {
		socket.close();
	}
}
