package standins;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stands for an OPPO Blu-ray player on the network: on UDP port 7624 it answers the remote's
 * "NOTIFY OREMOTE LOGIN" with a report of its model, "NOTIFY OREMOTE_" model " REPORT".
 */
public class OppoStandIn extends DiscoveryStandIn {
	private final String model;

	public OppoStandIn(String model) throws IOException {
		super(7624);
		this.model = model;
	}

	@Override
	protected byte[] answer(byte[] query) {
		if (!new String(query, StandardCharsets.US_ASCII).trim().equals("NOTIFY OREMOTE LOGIN")) {
			return null;
		}
		return ("NOTIFY OREMOTE_" + model + " REPORT").getBytes(StandardCharsets.US_ASCII);
	}
}
