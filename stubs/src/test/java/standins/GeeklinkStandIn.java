package standins;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for a GeekLink remote box (IR over Wi-Fi) on the network: on UDP port 9001 it answers
 * the search FF EE 11 00 00 11 EF FE with FF EE 12, its MAC and EF FE. An IR code comes in a frame
 * of the same kind (FF EE, command 21, the data's length in two bytes, the data, the low byte of
 * the sum of command, length and data, EF FE), its data the carrier in kHz and the times in
 * microseconds, two bytes each; a whole frame with the right sum is kept and answered FF EE 22 00
 * 00 22 EF FE.
 */
public class GeeklinkStandIn extends DiscoveryStandIn {
	private static final byte[] SEARCH = { (byte) 0xFF, (byte) 0xEE, 0x11, 0x00, 0x00, 0x11, (byte) 0xEF, (byte) 0xFE };
	private static final byte[] SENT = { (byte) 0xFF, (byte) 0xEE, 0x22, 0x00, 0x00, 0x22, (byte) 0xEF, (byte) 0xFE };
	private final byte[] mac;
	/** The IR codes received, as "<kHz>:<microseconds>,<microseconds>,…". */
	public final List<String> codes = new CopyOnWriteArrayList<String>();

	/** mac: six bytes. */
	public GeeklinkStandIn(byte[] mac) throws IOException {
		super(9001);
		this.mac = mac;
	}

	@Override
	protected byte[] answer(byte[] query) {
		if (query.length > 8 && (query[0] & 0xFF) == 0xFF && (query[1] & 0xFF) == 0xEE && query[2] == 0x21) {
			return irCode(query);
		}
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

	private byte[] irCode(byte[] frame) {
		int length = (frame[3] & 0xFF) << 8 | frame[4] & 0xFF;
		if (frame.length != length + 8 || length % 2 != 1 || (frame[length + 6] & 0xFF) != 0xEF || (frame[length + 7] & 0xFF) != 0xFE) {
			return null;
		}
		int sum = 0;
		for (int i = 2; i < length + 5; i++) {
			sum += frame[i] & 0xFF;
		}
		if ((byte) sum != frame[length + 5]) {
			return null;
		}
		StringBuilder code = new StringBuilder((frame[5] & 0xFF) + ":");
		for (int i = 6; i < length + 5; i += 2) {
			code.append(i > 6 ? "," : "").append((frame[i] & 0xFF) << 8 | frame[i + 1] & 0xFF);
		}
		codes.add(code.toString());
		return SENT;
	}
}
