package standins;

import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for a device that pairs by a PIN it shows, on a TCP control port on 127.0.0.1 with
 * CR-ended lines: "PAIR?" shows a new 4-digit PIN (pin) the first time and answers "PAIRREQ"
 * until the PIN has been sent back, then "KEY=<key>" with the key it gave; a line of digits is
 * taken as the PIN: "PINOK" when it is the one shown (a new random key is given), else "PINBAD".
 * It keeps each line received.
 */
public class PinDeviceStandIn extends TcpDeviceStandIn {
	private final SecureRandom random = new SecureRandom();
	/** The lines received, without their CR. */
	public final List<String> lines = new CopyOnWriteArrayList<String>();
	/** The PIN on the device's screen, null until asked for. */
	public volatile String pin;
	/** The key given for the right PIN, null until then. */
	public volatile String key;

	public PinDeviceStandIn(int port) throws IOException {
		super(port);
	}

	@Override
	protected void read(Socket client) {
		readLines(client, lines, this::answer);
	}

	private synchronized String answer(String line) {
		if (line.equals("PAIR?")) {
			if (key != null) {
				return "KEY=" + key;
			}
			if (pin == null) {
				pin = String.format("%04d", random.nextInt(10000));
			}
			return "PAIRREQ";
		}
		if (line.matches("\\d+") && pin != null) {
			if (!line.equals(pin)) {
				return "PINBAD";
			}
			key = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
			return "PINOK";
		}
		return "?";
	}
}
