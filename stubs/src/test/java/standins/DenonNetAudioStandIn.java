package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for the network audio of a Denon/Marantz receiver on 127.0.0.1: its HTTP API (POST
 * /goform/AppCommand.xml with GetNetAudioStatus, GET /goform/formiPhoneAppNetAudioCommand.xml?Cur…)
 * and its telnet control port (CR-ended lines), which act on one list. The list is a small tree
 * of its own, folders and stations. Until the input is set to NET (SINET) the screen is home,
 * listing the inputs; then it shows the list, seven lines to a page: the page that holds the
 * cursor. MNCUP/CurUp and MNCDN/CurDown move the cursor; MNCRT, MNENT and CurRight open the
 * folder under it or play the station under it, and the screen shows Now Playing; MNCLT, MNRTN
 * and CurLeft go back, from Now Playing to the list, else to the folder above. It keeps the
 * telnet lines it gets; SI? (a query) leaves the input as it is. It answers NSE with the screen's
 * lines NSE0 to NSE8: the list's title and the cursor's page, or "Now Playing" and the service,
 * then the station (NSE1), the folder it was chosen in (NSE2, as artist) and the service (NSE4,
 * as album). A search entry (flag "ds$") opens its keyboard, an empty screen; the keyword then
 * sent as AppCommand SetNetAudio (accountid) shows the stations of the whole tree whose names
 * hold it. GET /album_art.cgi or /NetAudio/art.asp-jpg answers with a 200 x 100
 * picture in a colour of the station's own, while one plays.
 */
public class DenonNetAudioStandIn extends TcpDeviceStandIn {
	private static final int PAGE_LINES = 7;
	private static final List<String> INPUTS = Arrays.asList("NET", "TUNER", "TV", "BD");

	/** A folder (children set, flag "d"), a station (flag "p") or a search entry (flag "ds$"). */
	private static final class Node {
		final String name;
		final List<Node> children;
		final String flag;

		Node(String name, List<Node> children, String flag) {
			this.name = name;
			this.children = children;
			this.flag = flag;
		}
	}

	private static Node folder(String name, Node... children) {
		return new Node(name, Arrays.asList(children), "d");
	}

	private static Node station(String name) {
		return new Node(name, null, "p");
	}

	private static Node stations(String name, int count) {
		Node[] children = new Node[count];
		for (int i = 0; i < count; i++) {
			children[i] = station(name + " " + (i + 1));
		}
		return folder(name, children);
	}

	private final Node top = folder("Network", folder("Favorites", station("Jazz FM"), station("Radio Swiss Classic")),
			folder("Internet Radio", folder("Jazz", station("Jazz FM"), station("Smooth Jazz")), folder("News", station("BBC World Service")),
					stations("Local", 16), new Node("Search", new ArrayList<Node>(), "ds$")),
			folder("Media Server"), folder("USB"), folder("Spotify"), folder("Pandora"), folder("SiriusXM"), folder("Flickr"),
			folder("Last.fm"));
	private final HttpServer http;
	/** The telnet lines received, without their CR. */
	public final List<String> lines = new CopyOnWriteArrayList<String>();

	private String input = "TV";
	/** The folders opened, the top list first, and the cursor (from 1) left in each. */
	private final Deque<Node> path = new ArrayDeque<Node>();
	private final Deque<Integer> cursors = new ArrayDeque<Integer>();
	private int cursor = 1;
	private Node playing;
	/** The folder the station that plays was chosen in, and its service (the folder under the top). */
	private Node playedIn, service;
	private boolean nowPlaying;

	public DenonNetAudioStandIn(int httpPort, int telnetPort) throws IOException {
		super(telnetPort);
		path.push(top);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/goform/", this::handle);
		http.createContext("/album_art.cgi", this::art);
		http.createContext("/NetAudio/art.asp-jpg", this::art);
		http.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String page = exchange.getRequestURI().getPath();
		String reply = null;
		if (page.equals("/goform/AppCommand.xml")) {
			Matcher command = Pattern.compile("<cmd id=\"1\">(\\w+)</cmd>").matcher(body);
			Matcher keyword = Pattern.compile("<accountid>(.*?)</accountid>").matcher(body);
			String name = command.find() ? command.group(1) : "";
			if (name.equals("GetNetAudioStatus")) {
				reply = status();
			} else if (name.equals("SetNetAudio") && keyword.find()) {
				search(keyword.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
				reply = "";
			}
		} else if (page.equals("/goform/formiPhoneAppNetAudioCommand.xml") && exchange.getRequestURI().getQuery() != null) {
			act(exchange.getRequestURI().getQuery());
			reply = "";
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
		}
		exchange.close();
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
						if (line.toString().equals("NSE")) {
							client.getOutputStream().write(screenLines().getBytes(StandardCharsets.UTF_8));
						} else {
							act(line.toString());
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

	/** Acts on a command, from either port; others leave the list as it is. */
	private synchronized void act(String command) {
		List<Node> list = path.peek().children;
		if (command.startsWith("SI") && !command.equals("SI?")) {
			input = command.substring(2);
			if (input.equals("NET")) {
				while (path.size() > 1) {
					path.pop();
					cursors.pop();
				}
				cursor = 1;
				nowPlaying = false;
			}
		} else if (!input.equals("NET")) {
			return;
		} else if (command.equals("MNCUP") || command.equals("CurUp")) {
			cursor = Math.max(1, cursor - 1);
		} else if (command.equals("MNCDN") || command.equals("CurDown")) {
			cursor = Math.min(Math.max(1, list.size()), cursor + 1);
		} else if (command.equals("MNCRT") || command.equals("MNENT") || command.equals("CurRight")) {
			if (!nowPlaying && cursor <= list.size()) {
				Node chosen = list.get(cursor - 1);
				if (chosen.flag.equals("ds$")) {
					path.push(new Node(chosen.name, new ArrayList<Node>(), "ds$"));
					cursors.push(cursor);
					cursor = 1;
				} else if (chosen.children != null) {
					path.push(chosen);
					cursors.push(cursor);
					cursor = 1;
				} else {
					playing = chosen;
					playedIn = path.peek();
					service = path.size() > 1 ? (Node) path.toArray()[path.size() - 2] : top;
					nowPlaying = true;
				}
			}
		} else if (command.equals("MNCLT") || command.equals("MNRTN") || command.equals("CurLeft")) {
			if (nowPlaying) {
				nowPlaying = false;
			} else if (path.size() > 1) {
				path.pop();
				cursor = cursors.pop();
			}
		}
	}

	/** The NSE answer: the lines the screen shows now, each ended by CR. */
	private synchronized String screenLines() {
		String[] shown = new String[9];
		Arrays.fill(shown, "");
		if (nowPlaying) {
			shown[0] = "Now Playing " + service.name;
			shown[1] = playing.name;
			shown[2] = playedIn.name;
			shown[4] = service.name;
		} else if (input.equals("NET")) {
			List<Node> list = path.peek().children;
			int first = (cursor - 1) / PAGE_LINES * PAGE_LINES;
			shown[0] = path.peek().name;
			for (int i = first; i < Math.min(first + PAGE_LINES, list.size()); i++) {
				shown[i - first + 1] = list.get(i).name;
			}
		}
		StringBuilder answer = new StringBuilder();
		for (int i = 0; i < shown.length; i++) {
			answer.append("NSE").append(i).append(shown[i]).append('\r');
		}
		return answer.toString();
	}

	/** On the search keyboard, shows the stations of the tree whose names hold the keyword. */
	private synchronized void search(String keyword) {
		if (path.peek().flag.equals("ds$")) {
			List<Node> found = new ArrayList<Node>();
			collect(top, keyword.toLowerCase(), found);
			path.pop();
			path.push(new Node("Search: " + keyword, found, "d"));
		}
	}

	private static void collect(Node folder, String keyword, List<Node> found) {
		for (Node node : folder.children) {
			if (node.flag.equals("p") && node.name.toLowerCase().contains(keyword) && !found.stream().anyMatch(f -> f.name.equals(node.name))) {
				found.add(node);
			} else if (node.flag.equals("d")) {
				collect(node, keyword, found);
			}
		}
	}

	/** The album art of the station that plays. */
	private void art(HttpExchange exchange) throws IOException {
		sendArt(exchange, playing == null ? null : playing.name);
	}

	/** The GetNetAudioStatus reply: what the screen shows now. */
	private synchronized String status() {
		List<String> shown = new ArrayList<String>();
		List<String> flags = new ArrayList<String>();
		String screen;
		String title;
		int size;
		int first = 0;
		if (!input.equals("NET")) {
			screen = "home";
			title = "Home";
			shown.addAll(INPUTS);
			size = INPUTS.size();
		} else if (nowPlaying) {
			screen = "play";
			title = "Now Playing";
			shown.add(playing.name);
			size = 1;
		} else {
			screen = "list";
			title = path.peek().name;
			List<Node> list = path.peek().children;
			size = list.size();
			first = (cursor - 1) / PAGE_LINES * PAGE_LINES;
			for (Node node : list.subList(Math.min(first, size), Math.min(first + PAGE_LINES, size))) {
				shown.add(node.name);
				flags.add(node.flag);
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n<rx>\r\n<cmd>\r\n<screeninfo>");
		xml.append("<source>").append(escape(input)).append("</source><screen>").append(screen).append("</screen><text id=\"title\">")
				.append(escape(title)).append("</text><layer>").append(path.size() - 1).append("</layer></screeninfo>\r\n<listinfo>");
		xml.append("<layer>").append(path.size() - 1).append("</layer><page>").append(first / PAGE_LINES + 1).append("</page><pagelines>")
				.append(PAGE_LINES).append("</pagelines><listmax>").append(size).append("</listmax><listposition>").append(cursor)
				.append("</listposition><playstatus>").append(nowPlaying || playing != null ? "play" : "stop").append("</playstatus></listinfo>\r\n<list>");
		for (int i = 0; i < shown.size(); i++) {
			xml.append("<item flag=\"").append(i < flags.size() ? flags.get(i) : "").append("\">").append(escape(shown.get(i))).append("</item>");
		}
		return xml.append("</list>\r\n</cmd>\r\n</rx>\r\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}

	@Override
	public void close() throws IOException {
		http.stop(0);
		super.close();
	}
}
