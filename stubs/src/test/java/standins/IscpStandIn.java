package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for an Onkyo receiver's ISCP control port on 127.0.0.1. It reads ISCP frames: "ISCP", the
 * header size and the data size (4 bytes each, big-endian), the version and 3 reserved bytes, then
 * as many data bytes as the header gives: "!1" (a receiver), the command and an end mark (CR, LF
 * or EOF). It keeps each frame's command, and can drop its connections as a receiver that goes off
 * does. Like a receiver it keeps its power, volume (hex 00-64), input, mute and tuner frequency (5
 * digits, FM in 10 kHz, AM in kHz), changes them on PWR, MVL (UP, DOWN or a level), SLI, AMT and
 * TUN commands, and answers each of those, and their QSTN queries, with a frame of its state
 * ("!1MVL2A", EOF CR LF); IFAQSTN answers with the audio it is given (input, format, rate and
 * channels, as "HDMI 1,Dolby Digital,48 kHz,5.1 ch"). Its net audio keeps the service (NSVxx0
 * selects it), the screen it shows ("0" a list, "2" what plays), and the artist, album and title
 * that play: NLTQSTN answers with the list title line (service, screen, a zero, cursor 0000, the
 * item count in hex and the layer depth in hex), NATQSTN, NALQSTN and NTIQSTN with the artist,
 * album and title. Its list is a small tree of its own (tree: a folder's name to its entries, "F"
 * folders and "M" items): NTCTOP shows the top, NLAL answers a page of the folder shown as list
 * XML (NLAX, offset and total in hex, each item with its title and icon type), NLAI enters the
 * folder at that index or plays the item (the folder names the album), NTCRETURN goes up a folder
 * and NTCTOP to the top, showing the list when the folder changes. An "S" entry is a keyword
 * search: NLAI on it shows the keyboard screen ("4"), and NKY with a keyword then shows, as a folder
 * "Search <keyword>", the items ("M") of the whole tree whose names hold the keyword, ignoring
 * case (none for no match); NTCRETURN on the keyboard closes it. The album art of what plays is a
 * 200 x 100 picture in a colour of the title's own. As 2014 and later models do, it can serve it
 * over HTTP (serveArt, GET /album_art.cgi); else, as older models do, it sends it when an item
 * starts to play, as a JPEG in NJA packets (the data in hex).
 */
public class IscpStandIn extends TcpDeviceStandIn {
	/** The commands received, without "!1" and the end mark, as "PWR01". */
	public final List<String> commands = new CopyOnWriteArrayList<String>();
	/** The state: power "00" or "01", volume, input, mute "00" or "01" and tuner frequency. */
	public volatile String power = "00", input = "10", mute = "00", tuner = "08750";
	/** The net audio state: service, screen, and the artist, album and title that play. */
	public volatile String service = "F3", screen = "0", artist = "", album = "", title = "";
	/** The audio coming in, as IFAQSTN answers it. */
	public volatile String audio = "";
	public volatile int volume = 0x28;
	/** The list tree: a folder's name ("" the top) to its entries as "F<name>", "M<name>" or "S<name>" (a search). */
	public final Map<String, List<String>> tree = new HashMap<String, List<String>>();
	/** The lists that keyword searches showed, by their folder name. */
	private final Map<String, List<String>> found = new HashMap<String, List<String>>();
	/** The folders shown, the top first. */
	private final List<String> path = new ArrayList<String>(Arrays.asList(""));

	private HttpServer http;

	public IscpStandIn(int port) throws IOException {
		super(port);
	}

	/** Serves the album art of what plays on that HTTP port. */
	public void serveArt(int httpPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/album_art.cgi", this::art);
		http.start();
	}

	private void art(HttpExchange exchange) throws IOException {
		sendArt(exchange, title);
	}

	@Override
	public void close() throws IOException {
		if (http != null) {
			http.stop(0);
		}
		super.close();
	}

	@Override
	protected void read(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			byte[] magic = new byte[4];
			while (true) {
				in.readFully(magic);
				if (!"ISCP".equals(new String(magic, StandardCharsets.US_ASCII))) {
					throw new IOException("not an ISCP frame");
				}
				int headerSize = in.readInt();
				int dataSize = in.readInt();
				in.skipBytes(headerSize - 12);
				byte[] data = new byte[dataSize];
				in.readFully(data);
				String message = new String(data, StandardCharsets.US_ASCII);
				if (message.startsWith("!1")) {
					String command = message.substring(2).replaceAll("[\r\n\u001a]+$", "");
					commands.add(command);
					String playing = title;
					String answer = apply(command);
					if (answer != null) {
						send(client, answer);
					}
					if (http == null && !title.equals(playing)) {
						// the art in packets of 400 bytes: 1 JPEG, then 0 the first, 1 next, 2 the last
						byte[] art = art(title);
						for (int at = 0; at < art.length; at += 400) {
							StringBuilder packet = new StringBuilder(at == 0 ? "NJA10" : at + 400 < art.length ? "NJA11" : "NJA12");
							for (int i = at; i < Math.min(at + 400, art.length); i++) {
								packet.append(String.format("%02X", art[i]));
							}
							send(client, packet.toString());
						}
					}
				}
			}
		} catch (IOException e) {
			// the connection ended
		}
	}

	/** Sends a message to the client in an ISCP frame, as "!1" and the message with EOF CR LF. */
	private static void send(Socket client, String message) throws IOException {
		byte[] reply = ("!1" + message + "\u001a\r\n").getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(frame);
		header.writeBytes("ISCP");
		header.writeInt(16);
		header.writeInt(reply.length);
		header.write(new byte[] { 1, 0, 0, 0 });
		header.write(reply);
		synchronized (client) {
			client.getOutputStream().write(frame.toByteArray());
			client.getOutputStream().flush();
		}
	}

	/** Changes the state by a command and gives the state it names, or null for other commands. */
	private synchronized String apply(String command) {
		String name = command.length() < 3 ? "" : command.substring(0, 3);
		String value = command.substring(name.length());
		boolean query = value.equals("QSTN");
		if (name.equals("PWR")) {
			power = query ? power : value;
			return "PWR" + power;
		}
		if (name.equals("MVL")) {
			if (value.equals("UP")) {
				volume = Math.min(volume + 1, 0x64);
			} else if (value.equals("DOWN")) {
				volume = Math.max(volume - 1, 0);
			} else if (!query) {
				volume = Integer.parseInt(value, 16);
			}
			return String.format("MVL%02X", volume);
		}
		if (name.equals("SLI")) {
			input = query ? input : value;
			return "SLI" + input;
		}
		if (name.equals("AMT")) {
			mute = query ? mute : value;
			return "AMT" + mute;
		}
		if (name.equals("TUN")) {
			tuner = query ? tuner : value;
			return "TUN" + tuner;
		}
		if (name.equals("NSV")) {
			service = value.substring(0, 2);
			return null;
		}
		if (name.equals("NLT") && query) {
			return String.format("NLT%s%s00000%04X%02X", service, screen, shown().size(), path.size() - 1);
		}
		if (command.equals("NTCRETURN") && screen.equals("4")) {
			screen = "0";
			return null;
		}
		if (name.equals("NKY") && screen.equals("4")) {
			List<String> items = new ArrayList<String>();
			for (List<String> entries : tree.values()) {
				for (String entry : entries) {
					if (entry.startsWith("M") && entry.toLowerCase().contains(value.toLowerCase())) {
						items.add(entry);
					}
				}
			}
			found.put("Search " + value, items);
			path.add("Search " + value);
			screen = "0";
			return null;
		}
		if (command.equals("NTCTOP") || command.equals("NTCRETURN")) {
			int depth = path.size();
			while (path.size() > (command.equals("NTCTOP") ? 1 : Math.max(depth - 1, 1))) {
				path.remove(path.size() - 1);
			}
			screen = path.size() < depth ? "0" : screen;
			return null;
		}
		if (name.equals("NLA") && value.startsWith("L")) {
			// NLAL, a sequence number, the layer, the start index and the count (hex)
			int start = Integer.parseInt(value.substring(7, 11), 16);
			int count = Integer.parseInt(value.substring(11, 15), 16);
			List<String> entries = shown();
			StringBuilder xml = new StringBuilder(String.format(
					"NLAX0000<?xml version=\"1.0\"?><response status=\"ok\"><items offset=\"%04X\" totalitems=\"%04X\">", start, entries.size()));
			for (int i = start; i < Math.min(start + count, entries.size()); i++) {
				xml.append("<item title=\"").append(entries.get(i).substring(1)).append("\" icontype=\"").append(entries.get(i).charAt(0)).append("\"/>");
			}
			return xml.append("</items></response>").toString();
		}
		if (name.equals("NLA") && value.startsWith("I")) {
			int index = Integer.parseInt(value.substring(5, value.length() - 4), 16);
			List<String> entries = shown();
			if (index < entries.size() && entries.get(index).startsWith("F")) {
				path.add(entries.get(index).substring(1));
			} else if (index < entries.size() && entries.get(index).startsWith("S")) {
				screen = "4";
			} else if (index < entries.size()) {
				album = path.get(path.size() - 1);
				title = entries.get(index).substring(1);
				screen = "2";
			}
			return null;
		}
		if (name.equals("IFA") && query) {
			return "IFA" + audio;
		}
		if (name.equals("NAT") && query) {
			return "NAT" + artist;
		}
		if (name.equals("NAL") && query) {
			return "NAL" + album;
		}
		if (name.equals("NTI") && query) {
			return "NTI" + title;
		}
		return null;
	}

	/** The entries of the folder shown. */
	private List<String> shown() {
		String folder = path.get(path.size() - 1);
		List<String> entries = found.containsKey(folder) ? found.get(folder) : tree.get(folder);
		return entries == null ? new ArrayList<String>() : entries;
	}
}
