package standins;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for a device with a telnet-style control port on 127.0.0.1, as Denon receivers and Oppo
 * players have: commands are text lines ended by CR. It keeps each line, in the order received.
 * Like a Denon receiver it keeps its power, volume (0-98), input, mute and sound mode, changes
 * them on PW, MV (UP, DOWN or a level), SI, MU and MS commands, and answers each of those, and
 * their "?" queries, with a CR-ended line of its state ("MV45"); its zone 2 power goes ON and OFF
 * on Z2ON and Z2OFF, which, like Z2?, it answers with "Z2" and that power. Like an Oppo player it
 * keeps its disc type, play state and elapsed time, changes them on #PLA and #STP (stop goes back
 * to 00:00:00), and answers those and the #QDT, #QPL and #QEL queries as the player's verbose mode
 * does ("@QDT OK BD-MV"). Like a TV on such a port it keeps its channel, changes it on
 * DCCH<number> and CHUP, and answers those and DCCH? with its channel ("DCCH0002").
 */
public class TelnetStandIn extends TcpDeviceStandIn {
	/** The lines received, without their CR. */
	public final List<String> lines = new CopyOnWriteArrayList<String>();
	/** The state: power "ON" or "STANDBY", volume, input, mute "ON" or "OFF" and sound mode. */
	public volatile String power = "STANDBY", input = "DVD", mute = "OFF", mode = "STEREO";
	public volatile int volume = 45;
	/** Zone 2's power, "ON" or "OFF". */
	public volatile String zone2 = "OFF";
	/** The player's state: disc type, play state and elapsed time. */
	public volatile String disc = "NO DISC", playback = "STOP", elapsed = "00:00:00";
	/** The TV's channel. */
	public volatile int channel = 1;

	public TelnetStandIn(int port) throws IOException {
		super(port);
	}

	@Override
	protected void read(Socket client) {
		readLines(client, lines, this::apply);
	}

	/** Changes the state by a command and gives the state it names, or null for other commands. */
	private synchronized String apply(String command) {
		if (command.startsWith("#")) {
			String name = command.substring(1);
			if (name.equals("PLA") || name.equals("STP")) {
				playback = name.equals("PLA") ? "PLAY" : "STOP";
				elapsed = name.equals("PLA") ? elapsed : "00:00:00";
				return "@" + name + " OK " + playback;
			}
			String value = name.equals("QDT") ? disc : name.equals("QPL") ? playback : name.equals("QEL") ? elapsed : null;
			return value == null ? null : "@" + name + " OK " + value;
		}
		if (command.startsWith("DCCH") || command.equals("CHUP")) {
			channel = command.equals("CHUP") ? channel + 1 : command.equals("DCCH?") ? channel : Integer.parseInt(command.substring(4));
			return String.format("DCCH%04d", channel);
		}
		if (command.matches("Z2(ON|OFF|\\?)")) {
			zone2 = command.equals("Z2?") ? zone2 : command.substring(2);
			return "Z2" + zone2;
		}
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
		if (name.equals("MS")) {
			mode = query ? mode : value;
			return "MS" + mode;
		}
		return null;
	}
}
