package standins;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Stands for a UPnP media renderer (a DLNA player such as a receiver's network audio) on
 * 127.0.0.1: its AVTransport control URL, /AVTransport/control, answers the SOAP actions
 * SetAVTransportURI (the track to play, with its metadata; the transport stops; UPnP fault 402
 * when the request or its DIDL-Lite metadata is not well-formed XML), Play (PLAYING
 * from the start of the track; UPnP fault 701 with no track set), Stop (STOPPED),
 * GetTransportInfo (the transport state) and GetPositionInfo (the track, its duration, its
 * metadata and the time played). Every track lasts the seconds given, after which the transport
 * is STOPPED by itself, as at the end of a track. It keeps the actions it was sent, each as its
 * name with the track URI for SetAVTransportURI ("SetAVTransportURI http://…"). Once asked, it
 * answers SSDP searches as the receiver whose renderer it is.
 */
public class MediaRendererStandIn extends UpnpServiceStandIn {
	public static final String CONTROL_PATH = "/AVTransport/control";

	private final int trackSeconds;
	private String uri = "";
	private String metaData = "";
	private String state = "NO_MEDIA_PRESENT";
	private long playStart;
	/** The actions received, in order; GetTransportInfo and GetPositionInfo are left out. */
	public final List<String> actions = new CopyOnWriteArrayList<String>();

	public MediaRendererStandIn(int port, int trackSeconds) throws IOException {
		super(port, CONTROL_PATH);
		this.trackSeconds = trackSeconds;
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
			try {
				// As a renderer does, it reads the request and the metadata in it as XML.
				DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document soap = parser.parse(new InputSource(new StringReader(request)));
				uri = soap.getElementsByTagName("CurrentURI").item(0).getTextContent();
				String didl = soap.getElementsByTagName("CurrentURIMetaData").item(0).getTextContent();
				if (!didl.isEmpty()) {
					parser.parse(new InputSource(new StringReader(didl)));
				}
			} catch (Exception e) {
				return fault(402, "Invalid Args");
			}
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

	@Override
	protected String answer(String action, String request) {
		String result = act(action, request);
		if (result == null) {
			return action.equals("Play") ? fault(701, "Transition not available") : fault(401, "Invalid Action");
		}
		if (result.startsWith("<s:Fault>")) {
			return result;
		}
		return "<u:" + action + "Response xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" + result + "</u:" + action + "Response>";
	}

	private static String time(long seconds) {
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * Makes it found by SSDP searches, as a Denon AVR-X2300W whose renderer this is (UpnpDeviceStandIn.denonReceiver), its description served here.
	 */
	public void answerSearches() throws IOException {
		answerSearchesAs(UpnpDeviceStandIn.denonReceiver(port));
	}
}
