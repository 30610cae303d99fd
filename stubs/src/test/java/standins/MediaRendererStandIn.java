package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for a UPnP media renderer (a DLNA player such as a receiver's network audio) on
 * 127.0.0.1: its AVTransport control URL, /AVTransport/control, answers the SOAP actions
 * SetAVTransportURI (the track to play, with its metadata; the transport stops), Play (PLAYING
 * from the start of the track; UPnP fault 701 with no track set), Stop (STOPPED),
 * GetTransportInfo (the transport state) and GetPositionInfo (the track, its duration, its
 * metadata and the time played). Every track lasts the seconds given, after which the transport
 * is STOPPED by itself, as at the end of a track. It keeps the actions it was sent, each as its
 * name with the track URI for SetAVTransportURI ("SetAVTransportURI http://…"). Once asked, it
 * answers SSDP searches as the receiver whose renderer it is.
 */
public class MediaRendererStandIn implements Closeable {
	public static final String CONTROL_PATH = "/AVTransport/control";

	private final HttpServer server;
	private UpnpDeviceStandIn device;
	private final int port;
	private final int trackSeconds;
	private String uri = "";
	private String metaData = "";
	private String state = "NO_MEDIA_PRESENT";
	private long playStart;
	/** The actions received, in order; GetTransportInfo and GetPositionInfo are left out. */
	public final List<String> actions = new CopyOnWriteArrayList<String>();

	public MediaRendererStandIn(int port, int trackSeconds) throws IOException {
		this.port = port;
		this.trackSeconds = trackSeconds;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(CONTROL_PATH, this::handle);
		server.start();
	}

	/** The transport state, STOPPED once a playing track's time is up. */
	public synchronized String state() {
		if (state.equals("PLAYING") && System.currentTimeMillis() - playStart >= trackSeconds * 1000L) {
			state = "STOPPED";
		}
		return state;
	}

	private synchronized String act(String action, String request) {
		switch (action) {
		case "SetAVTransportURI":
			uri = field(request, "CurrentURI");
			metaData = field(request, "CurrentURIMetaData");
			state = "STOPPED";
			actions.add(action + " " + uri);
			return "";
		case "Play":
			actions.add(action);
			if (uri.isEmpty()) {
				return null;
			}
			state = "PLAYING";
			playStart = System.currentTimeMillis();
			return "";
		case "Stop":
			actions.add(action);
			state = uri.isEmpty() ? "NO_MEDIA_PRESENT" : "STOPPED";
			return "";
		case "GetTransportInfo":
			return "<CurrentTransportState>" + state() + "</CurrentTransportState><CurrentTransportStatus>OK</CurrentTransportStatus>"
					+ "<CurrentSpeed>1</CurrentSpeed>";
		case "GetPositionInfo":
			long played = state().equals("PLAYING") ? (System.currentTimeMillis() - playStart) / 1000 : 0;
			return "<Track>" + (uri.isEmpty() ? 0 : 1) + "</Track><TrackDuration>" + time(trackSeconds) + "</TrackDuration><TrackMetaData>"
					+ metaData + "</TrackMetaData><TrackURI>" + uri + "</TrackURI><RelTime>" + time(played) + "</RelTime><AbsTime>"
					+ time(played) + "</AbsTime><RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>";
		default:
			return null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				body.write(buffer, 0, n);
			}
		}
		String soapAction = exchange.getRequestHeaders().getFirst("SOAPACTION");
		String action = soapAction == null ? "" : soapAction.replaceAll(".*#|\"", "");
		String result = act(action, new String(body.toByteArray(), StandardCharsets.UTF_8));
		String reply;
		int status = 200;
		if (result == null) {
			status = 500;
			reply = envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
					+ "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + (action.equals("Play") ? "701" : "401")
					+ "</errorCode><errorDescription>" + (action.equals("Play") ? "Transition not available" : "Invalid Action")
					+ "</errorDescription></UPnPError></detail></s:Fault>");
		} else {
			reply = envelope("<u:" + action + "Response xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" + result + "</u:" + action
					+ "Response>");
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String time(long seconds) {
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	private static String field(String request, String name) {
		Matcher value = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(request);
		return value.find() ? value.group(1) : "";
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>\r\n";
	}

	/**
	 * Makes it found by SSDP searches, as a Denon AVR-X2300W whose renderer this is (UpnpDeviceStandIn.denonReceiver), its description served here.
	 */
	public void answerSearches() throws IOException {
		device = UpnpDeviceStandIn.denonReceiver(port);
		device.start(server);
	}

	@Override
	public void close() {
		if (device != null) {
			device.stop();
		}
		server.stop(0);
	}
}
