package standins;

import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for a TV that pairs by a code it shows on its own screen, on a TCP control port on
 * 127.0.0.1 with CR-ended lines: "SHOWCODE" shows a new 4-digit code (code) and answers
 * "CODESHOWN"; "AUTH <code>" answers "AUTHOK" when it is the code shown (kept in accepted), else
 * "AUTHREQ". It keeps each line received.
 */
public class CodeTvStandIn extends TcpDeviceStandIn {
	private final SecureRandom random = new SecureRandom();
	/** The lines received, without their CR. */
	public final List<String> lines = new CopyOnWriteArrayList<String>();
	/** The code on the TV's screen, null until asked for. */
	public volatile String code;
	/** How often a code was shown. */
	public volatile int codesShown;
	/** The codes accepted. */
	public final List<String> accepted = new CopyOnWriteArrayList<String>();

	public CodeTvStandIn(int port) throws IOException {
		super(port);
	}

	@Override
	protected void read(Socket client) {
		readLines(client, lines, this::answer);
	}

	private String answer(String line) {
		if (line.equals("SHOWCODE")) {
			code = String.format("%04d", random.nextInt(10000));
			codesShown++;
			return "CODESHOWN";
		}
		if (line.startsWith("AUTH ") && code != null && line.substring(5).equals(code)) {
			accepted.add(code);
			return "AUTHOK";
		}
		return "AUTHREQ";
	}
}
