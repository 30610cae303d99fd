package standins;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stands for an LG Blu-ray player (media renderer) on the network, at its own loopback address
 * 127.0.0.4: on UDP port 9736 it answers a 32-byte search packet (0xAA 0x17 …) with "&s" and its
 * name.
 */
public class LgDiscoveryStandIn extends DiscoveryStandIn {
	private final String name;

	public LgDiscoveryStandIn(String name) throws IOException {
		super(9736, "127.0.0.4");
		this.name = name;
	}

	@Override
	protected byte[] answer(byte[] query) {
		if (query.length != 32 || query[0] != (byte) 0xAA || query[1] != 0x17) {
			return null;
		}
		return ("&s" + name).getBytes(StandardCharsets.US_ASCII);
	}
}
