package standins;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for a LightwaveRF Wi-Fi Link on the network: on UDP port 9760 it takes commands
 * "<id>,<command>" and answers to the sender (the app's port 9761). To "!F*p", the version query,
 * it answers "<id>,?V="version"", as a Link the phone is registered with does.
 */
public class LightwaveRfStandIn extends DiscoveryStandIn {
	/** A message id (the text before the last comma) and the command. */
	private static final Pattern COMMAND = Pattern.compile("(.+),([^,]*)");
	private final String version;

	public LightwaveRfStandIn(String version) throws IOException {
		super(9760);
		this.version = version;
	}

	@Override
	protected byte[] answer(byte[] query) {
		Matcher command = COMMAND.matcher(new String(query, StandardCharsets.US_ASCII).trim());
		if (!command.matches() || !command.group(2).equals("!F*p")) {
			return null;
		}
		return (command.group(1) + ",?V=\"" + version + "\"").getBytes(StandardCharsets.US_ASCII);
	}
}
