package standins;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for a device with a telnet-style control port on 127.0.0.1, as Denon receivers and Oppo
 * players have: commands are text lines ended by CR. It keeps each line, in the order received.
 * Like a Denon receiver it keeps its power, volume (0-98), input and mute, changes them on PW, MV
 * (UP, DOWN or a level), SI and MU commands, and answers each of those, and their "?" queries,
 * with a CR-ended line of its state ("MV45").
 */
public class TelnetStandIn extends TcpDeviceStandIn {
	/** The lines received, without their CR. */
	public final List<String> lines = new CopyOnWriteArrayList<String>();
	/** The state: power "ON" or "STANDBY", volume, input and mute "ON" or "OFF". */
	public volatile String power = "STANDBY", input = "DVD", mute = "OFF";
	public volatile int volume = 45;

	public TelnetStandIn(int port) throws IOException {
		super(port);
	}

	@Override
	protected void read(Socket client) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder line = new StringBuilder();
			for (int c = in.read(); c >= 0; c = in.read()) {
				if (c == '\r' || c == '\n') {
					if (line.length() > 0) {
						lines.add(line.toString());
						String answer = apply(line.toString());
						if (answer != null) {
							client.getOutputStream().write((answer + "\r").getBytes(StandardCharsets.US_ASCII));
							client.getOutputStream().flush();
						}
					}
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			}
		} catch (IOException e) {
			// the connection ended
		}
	}

	/** Changes the state by a command and gives the state it names, or null for other commands. */
	private synchronized String apply(String command) {
		String name = command.length() < 2 ? "" : command.substring(0, 2);
		String value = command.substring(name.length());
		boolean query = value.equals("?");
		if (name.equals("PW")) {
			power = query ? power : value;
			return "PW" + power;
		}
		if (name.equals("MV")) {
			if (value.equals("UP")) {
				volume = Math.min(volume + 1, 98);
			} else if (value.equals("DOWN")) {
				volume = Math.max(volume - 1, 0);
			} else if (value.matches("\\d\\d")) {
				volume = Integer.parseInt(value);
			}
			return String.format("MV%02d", volume);
		}
		if (name.equals("SI")) {
			input = query ? input : value;
			return "SI" + input;
		}
		if (name.equals("MU")) {
			mute = query ? mute : value;
			return "MU" + mute;
		}
		return null;
	}
}
