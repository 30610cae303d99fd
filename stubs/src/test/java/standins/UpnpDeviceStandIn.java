package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for a UPnP device on the home network, such as an AV receiver or a TV. It serves its
 * device description over HTTP on 127.0.0.1, at a port of its own, and answers the SSDP M-SEARCH
 * requests that reach 127.0.0.1:1900, where MyAV searches when its address setting is 127.0.0.1:
 * for each of its search targets that the request asks for (ssdp:all, upnp:rootdevice, its uuid,
 * its device type or one of its service types) it sends a reply naming the description as
 * LOCATION, after a random delay within the request's MX seconds (5 at most), to the address and
 * port the request came from. On a network each device in the SSDP multicast group hears every search; here
 * the running stand-ins share one socket on the SSDP port, and each of them answers.
 *
 * Two devices that the app's product database holds: onkyoReceiver, an Onkyo TX-NR509 AV receiver
 * (a media renderer), and sonyTv, a Sony Bravia KDL-55W805B TV (a media renderer with Sony's IRCC
 * remote-control service). Two more whose services another stand-in serves, which then also
 * serves the description (start(HttpServer)): mediaServer, the media server of MediaServerStandIn,
 * and denonReceiver, a Denon AVR-X2300W whose renderer is MediaRendererStandIn; and lightBridge,
 * HueBridgeStandIn's.
 */
public class UpnpDeviceStandIn {
	private static final int SSDP_PORT = 1900;

	/** The running stand-ins, which all answer the searches that the shared SSDP socket gets. */
	private static final List<UpnpDeviceStandIn> running = new CopyOnWriteArrayList<UpnpDeviceStandIn>();
	private static DatagramSocket ssdpSocket;

	private final int httpPort;
	private final String descriptionPath;
	private final String deviceType;
	private final String friendlyName;
	private final String manufacturer;
	private final String modelName;
	private final String udn;
	/** Per service: type, id, SCPD path, control path, event path. */
	private final String[][] services;
	private final Random random = new Random();
	private HttpServer server;
	private DatagramSocket replySocket;
	/** The searches answered. */
	public volatile int searches;

	private UpnpDeviceStandIn(int httpPort, String descriptionPath, String deviceType, String friendlyName, String manufacturer,
			String modelName, String udn, String[][] services) {
		this.httpPort = httpPort;
		this.descriptionPath = descriptionPath;
		this.deviceType = deviceType;
		this.friendlyName = friendlyName;
		this.manufacturer = manufacturer;
		this.modelName = modelName;
		this.udn = udn;
		this.services = services;
	}

	/** An Onkyo TX-NR509 AV receiver, its description at :8080/description.xml. */
	public static UpnpDeviceStandIn onkyoReceiver() {
		return new UpnpDeviceStandIn(8080, "/description.xml", "urn:schemas-upnp-org:device:MediaRenderer:1", "TX-NR509",
				"ONKYO", "TX-NR509", "uuid:0009b0d4-1e80-11e0-8000-0009b0d41e80", new String[][] {
						upnpService("AVTransport"), upnpService("RenderingControl"), upnpService("ConnectionManager") });
	}

	/** A Sony Bravia KDL-55W805B TV, its description at :52323/dmr.xml. */
	public static UpnpDeviceStandIn sonyTv() {
		return new UpnpDeviceStandIn(52323, "/dmr.xml", "urn:schemas-upnp-org:device:MediaRenderer:1", "KDL-55W805B",
				"Sony Corporation", "KDL-55W805B", "uuid:3b7e5c1a-9d24-4f60-8a1e-54427d0c55a3", new String[][] {
						upnpService("RenderingControl"), upnpService("ConnectionManager"), upnpService("AVTransport"),
						{ "urn:schemas-sony-com:service:IRCC:1", "urn:schemas-sony-com:serviceId:IRCC", "/sony/ircc/IRCCSCPD.xml",
								"/sony/IRCC", "" } });
	}

	/** The media server of MediaServerStandIn on the port given, its description at /rootDesc.xml. */
	public static UpnpDeviceStandIn mediaServer(int port) {
		return new UpnpDeviceStandIn(port, "/rootDesc.xml", "urn:schemas-upnp-org:device:MediaServer:1", "Music and video",
				"Justin Maggard", "MiniDLNA", "uuid:4d696e69-444c-164e-9d41-00000000" + port, new String[][] {
						{ "urn:schemas-upnp-org:service:ContentDirectory:1", "urn:upnp-org:serviceId:ContentDirectory", "/ContentDir.xml",
								MediaServerStandIn.CONTROL_PATH, "/evt/ContentDir" }, upnpService("ConnectionManager") });
	}

	/** A Denon AVR-X2300W AV receiver whose renderer is MediaRendererStandIn on the port given, its description at /description.xml. */
	public static UpnpDeviceStandIn denonReceiver(int port) {
		return new UpnpDeviceStandIn(port, "/description.xml", "urn:schemas-upnp-org:device:MediaRenderer:1", "Living room",
				"Denon", "AVR-X2300W", "uuid:5f9ec1b3-ed59-1900-4530-0005cd" + port, new String[][] {
						{ "urn:schemas-upnp-org:service:AVTransport:1", "urn:upnp-org:serviceId:AVTransport", "/AVTransport.xml",
								MediaRendererStandIn.CONTROL_PATH, "/AVTransport/event" }, upnpService("RenderingControl") });
	}

	/** A light bridge (BSB002) whose API HueBridgeStandIn serves on the port given, its description at /description.xml. */
	public static UpnpDeviceStandIn lightBridge(int port) {
		return new UpnpDeviceStandIn(port, "/description.xml", "urn:schemas-upnp-org:device:Basic:1", "Light bridge",
				"Royal Philips Electronics", "BSB002", "uuid:2f402f80-da50-11e1-9b23-0017880" + port, new String[0][]);
	}

	private static String[] upnpService(String name) {
		return new String[] { "urn:schemas-upnp-org:service:" + name + ":1", "urn:upnp-org:serviceId:" + name,
				"/upnp/" + name + ".xml", "/upnp/control/" + name, "/upnp/event/" + name };
	}

	/** Where the device description is served. */
	private String location() {
		return "http://127.0.0.1:" + httpPort + descriptionPath;
	}

	/** The device's uuid, as its SSDP replies carry it after "uuid:". */
	public String uuid() {
		return udn.substring("uuid:".length());
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		server.createContext("/", this::serve);
		server.start();
		answerSearches();
	}

	/** Starts, its description served by the HTTP server given, that of the stand-in of its services. */
	public void start(HttpServer http) throws IOException {
		http.createContext(descriptionPath, this::serve);
		answerSearches();
	}

	private void answerSearches() throws IOException {
		replySocket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		synchronized (running) {
			if (ssdpSocket == null) {
				ssdpSocket = new DatagramSocket(new InetSocketAddress("127.0.0.1", SSDP_PORT));
				new Thread(UpnpDeviceStandIn::listen, "UpnpDeviceStandIn-SSDP").start();
			}
			running.add(this);
		}
	}

	public void stop() {
		synchronized (running) {
			running.remove(this);
			if (running.isEmpty() && ssdpSocket != null) {
				ssdpSocket.close();
				ssdpSocket = null;
			}
		}
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (replySocket != null) {
			replySocket.close();
		}
	}

	/** Hands each M-SEARCH that reaches the SSDP port to every running stand-in. */
	private static void listen() {
		DatagramSocket socket = ssdpSocket;
		byte[] buffer = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				// closed by the last stop
				continue;
			}
			String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
			for (UpnpDeviceStandIn device : running) {
				device.search(request, packet.getSocketAddress());
			}
		}
	}

	/**
	 * Answers an M-SEARCH as UPnP asks: only a request with MAN "ssdp:discover", an MX and an ST;
	 * one reply per matching target, each after its own random delay within MX.
	 */
	private void search(String request, SocketAddress from) {
		String[] lines = request.split("\r\n");
		if (!lines[0].equals("M-SEARCH * HTTP/1.1")) {
			return;
		}
		String man = header(lines, "MAN");
		String mx = header(lines, "MX");
		String st = header(lines, "ST");
		if (!"\"ssdp:discover\"".equals(man) || mx == null || !mx.matches("\\d+") || st == null) {
			return;
		}
		List<String> targets = new ArrayList<String>();
		targets.add("upnp:rootdevice");
		targets.add(udn);
		targets.add(deviceType);
		for (String[] service : services) {
			targets.add(service[0]);
		}
		if (!st.equals("ssdp:all")) {
			targets.retainAll(List.of(st));
		}
		if (targets.isEmpty()) {
			return;
		}
		searches++;
		int maxDelay = Math.min(Integer.parseInt(mx), 5) * 1000;
		for (String target : targets) {
			int delay = random.nextInt(maxDelay + 1);
			new Thread(() -> reply(target, from, delay), "UpnpDeviceStandIn-reply").start();
		}
	}

	private void reply(String target, SocketAddress to, int delay) {
		try {
			Thread.sleep(delay);
			String usn = target.equals(udn) ? udn : udn + "::" + target;
			byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nDATE: "
					+ DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)) + "\r\nEXT:\r\nLOCATION: "
					+ location() + "\r\nSERVER: Linux/2.6 UPnP/1.0 " + modelName + "/1.0\r\nST: " + target + "\r\nUSN: " + usn
					+ "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
			replySocket.send(new DatagramPacket(reply, reply.length, to));
		} catch (IOException | InterruptedException e) {
			// stopped meanwhile
		}
	}

	private static String header(String[] lines, String name) {
		for (String line : lines) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	/** Serves the device description; any other path is not found. */
	private void serve(HttpExchange exchange) throws IOException {
		int status = 404;
		byte[] body = new byte[0];
		if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals(descriptionPath)) {
			status = 200;
			body = description().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The UPnP device description, with the device's names, uuid and services. */
	private String description() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\r\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\r\n"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion>\r\n<device>\r\n");
		xml.append("<deviceType>").append(deviceType).append("</deviceType>\r\n");
		xml.append("<friendlyName>").append(friendlyName).append("</friendlyName>\r\n");
		xml.append("<manufacturer>").append(manufacturer).append("</manufacturer>\r\n");
		xml.append("<modelName>").append(modelName).append("</modelName>\r\n");
		xml.append("<modelNumber>").append(modelName).append("</modelNumber>\r\n");
		xml.append("<UDN>").append(udn).append("</UDN>\r\n<serviceList>\r\n");
		for (String[] service : services) {
			xml.append(String.format(Locale.US, "<service><serviceType>%s</serviceType><serviceId>%s</serviceId><SCPDURL>%s</SCPDURL>"
					+ "<controlURL>%s</controlURL><eventSubURL>%s</eventSubURL></service>\r\n", (Object[]) service));
		}
		return xml.append("</serviceList>\r\n</device>\r\n</root>\r\n").toString();
	}
}
