package standins;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for the network card of a sleeping device, listening for Wake-on-LAN on 127.0.0.1 (UDP,
 * port 7 or 9): a magic packet is six 0xFF bytes, then a MAC address sixteen times. It keeps the
 * MAC address of each magic packet received, as "00:11:22:aa:bb:cc".
 */
public class WakeOnLanStandIn extends UdpDeviceStandIn {
	/** The MAC addresses woken. */
	public final List<String> woken = new CopyOnWriteArrayList<String>();

	public WakeOnLanStandIn(int port) throws IOException {
		super(port);
	}

	@Override
	protected void received(byte[] data, int length) {
		String mac = magicMac(data, length);
		if (mac != null) {
			woken.add(mac);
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
}
