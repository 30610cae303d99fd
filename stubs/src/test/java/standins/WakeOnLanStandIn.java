package standins;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for the network card of a sleeping device, listening for Wake-on-LAN on 127.0.0.1 (UDP,
 * port 7 or 9): a magic packet is six 0xFF bytes, then a MAC address sixteen times. It keeps the
 * MAC address of each magic packet received, as "00:11:22:aa:bb:cc".
 */
public class WakeOnLanStandIn implements Closeable {
	private final DatagramSocket socket;
	/** The MAC addresses woken. */
	public final List<String> woken = new CopyOnWriteArrayList<String>();

	public WakeOnLanStandIn(int port) throws IOException {
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress("127.0.0.1", port));
		new Thread(this::receive, "WakeOnLanStandIn").start();
	}

	private void receive() {
		byte[] buffer = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				String mac = magicMac(packet.getData(), packet.getLength());
				if (mac != null) {
					woken.add(mac);
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** The MAC address a magic packet wakes, or null when the packet is not one. */
	private static String magicMac(byte[] data, int length) {
		if (length < 102) {
			return null;
		}
		for (int i = 0; i < 6; i++) {
			if (data[i] != (byte) 0xff) {
				return null;
			}
		}
		for (int i = 12; i < 102; i++) {
			if (data[i] != data[6 + (i - 6) % 6]) {
				return null;
			}
		}
		StringBuilder mac = new StringBuilder();
		for (int i = 6; i < 12; i++) {
			mac.append(i > 6 ? ":" : "").append(String.format("%02x", data[i] & 0xff));
		}
		return mac.toString();
	}

	@Override
	public void close() {
		socket.close();
	}
}
