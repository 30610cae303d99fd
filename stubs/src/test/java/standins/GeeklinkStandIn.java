package standins;

import java.io.IOException;
import java.util.Arrays;

/**
 * Stands for a GeekLink remote box (IR over Wi-Fi) on the network: on UDP port 9001 it answers
 * the search FF EE 11 00 00 11 EF FE with FF EE 12, its MAC and EF FE.
 */
public class GeeklinkStandIn extends DiscoveryStandIn {
	private static final byte[] SEARCH = { (byte) 0xFF, (byte) 0xEE, 0x11, 0x00, 0x00, 0x11, (byte) 0xEF, (byte) 0xFE };
	private final byte[] mac;

	/** mac: six bytes. */
	public GeeklinkStandIn(byte[] mac) throws IOException {
		super(9001);
		this.mac = mac;
	}

	@Override
	protected byte[] answer(byte[] query) {
		if (!Arrays.equals(query, SEARCH)) {
			return null;
		}
		byte[] reply = new byte[11];
		reply[0] = (byte) 0xFF;
		reply[1] = (byte) 0xEE;
		reply[2] = 0x12;
		System.arraycopy(mac, 0, reply, 3, 6);
		reply[9] = (byte) 0xEF;
		reply[10] = (byte) 0xFE;
		return reply;
	}
}
