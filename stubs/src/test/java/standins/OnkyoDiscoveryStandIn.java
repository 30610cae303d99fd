package standins;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stands for an Onkyo receiver answering the ISCP search on the network: on UDP port 60128 it
 * reads an ISCP packet ("ISCP", header size, data size, version) whose message is "!xECNQSTN" (x
 * any model class) and answers with an ISCP packet "!1ECN" model "/" ISCP port "/" region "/"
 * MAC, ended by EOF CR LF, as a receiver does.
 */
public class OnkyoDiscoveryStandIn extends DiscoveryStandIn {
	private final String model;
	private final String mac;

	public OnkyoDiscoveryStandIn(String model, String mac) throws IOException {
		super(60128);
		this.model = model;
		this.mac = mac;
	}

	@Override
	protected byte[] answer(byte[] query) {
		if (query.length < 16 || !new String(query, 0, 4, StandardCharsets.US_ASCII).equals("ISCP")) {
			return null;
		}
		ByteBuffer header = ByteBuffer.wrap(query);
		int headerSize = header.getInt(4);
		int dataSize = Math.min(header.getInt(8), query.length - headerSize);
		String message = new String(query, headerSize, Math.max(dataSize, 0), StandardCharsets.US_ASCII);
		if (!message.startsWith("!") || !message.startsWith("ECNQSTN", 2)) {
			return null;
		}
		byte[] data = ("!1ECN" + model + "/60128/DX/" + mac + "\u0019\r\n").getBytes(StandardCharsets.US_ASCII);
		return ByteBuffer.allocate(16 + data.length).put("ISCP".getBytes(StandardCharsets.US_ASCII)).putInt(16).putInt(data.length)
				.put(new byte[] { 1, 0, 0, 0 }).put(data).array();
	}
}
