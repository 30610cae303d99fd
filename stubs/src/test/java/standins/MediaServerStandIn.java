package standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for a UPnP media server (a DLNA server such as MiniDLNA) on 127.0.0.1: its
 * ContentDirectory control URL, /ctl/ContentDir, answers the SOAP action Browse with
 * BrowseDirectChildren, giving the children of an object as DIDL-Lite from a small tree of its
 * own (folders of music and video, tracks with their files and album art, one track with an
 * ampersand in its title and its file's address), from StartingIndex
 * on, at most RequestedCount of them (0 for all), with TotalMatches. An unknown object id gets
 * the UPnP fault 701, another browse flag the fault 720. It keeps the object ids browsed. The
 * art of an album, /AlbumArt/<album>.png, is a 160 x 120 picture drawn in a colour of its own.
 * Once asked, it answers SSDP searches with its device description.
 */
public class MediaServerStandIn extends UpnpServiceStandIn {
	public static final String CONTROL_PATH = "/ctl/ContentDir";

	/** An object of the tree: its parent, and its DIDL-Lite element with the child count left to fill. */
	private static final class Entry {
		final String parent;
		final String didl;

		Entry(String parent, String didl) {
			this.parent = parent;
			this.didl = didl;
		}
	}

	private final Map<String, Entry> objects = new LinkedHashMap<String, Entry>();
	/** The object ids browsed, in order. */
	public final List<String> browsed = new CopyOnWriteArrayList<String>();

	public MediaServerStandIn(int port) throws IOException {
		super(port, CONTROL_PATH);
		objects.put("0", new Entry(null, null));
		folder("1", "0", "Music");
		folder("11", "1", "Kind of Blue");
		track("111", "11", "So What", "Miles Davis", "Kind of Blue", 1);
		track("112", "11", "Freddie Freeloader", "Miles Davis", "Kind of Blue", 2);
		folder("12", "1", "Blue Train");
		track("121", "12", "Moment's Notice", "John Coltrane", "Blue Train", 2);
		objects.put("122", new Entry("12", "<item id=\"122\" parentID=\"12\" restricted=\"1\"><dc:title>" + escape("Salt & Pepper")
				+ "</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class><res protocolInfo=\"http-get:*:audio/mpeg:*\">"
				+ escape(url("122.mp3?bitrate=320&format=mp3")) + "</res></item>"));
		folder("2", "0", "Video");
		objects.put("21", new Entry("2", "<item id=\"21\" parentID=\"2\" restricted=\"1\"><dc:title>Holiday</dc:title>"
				+ "<upnp:class>object.item.videoItem</upnp:class><res protocolInfo=\"http-get:*:video/mp4:*\">" + url("21.mp4") + "</res></item>"));
		folder("3", "0", "Podcasts");
		track("4", "0", "Door Bell", "MyAV", "Sounds", 1);
		server.createContext("/AlbumArt/", this::art);
	}

	private void folder(String id, String parent, String title) {
		objects.put(id, new Entry(parent, "<container id=\"" + id + "\" parentID=\"" + parent + "\" childCount=\"%d\" restricted=\"1\"><dc:title>"
				+ escape(title) + "</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>"));
	}

	private void track(String id, String parent, String title, String artist, String album, int number) {
		objects.put(id, new Entry(parent, "<item id=\"" + id + "\" parentID=\"" + parent + "\" restricted=\"1\"><dc:title>" + escape(title)
				+ "</dc:title><dc:creator>" + escape(artist) + "</dc:creator><upnp:artist>" + escape(artist) + "</upnp:artist><upnp:album>"
				+ escape(album) + "</upnp:album><upnp:originalTrackNumber>" + number + "</upnp:originalTrackNumber>"
				+ "<upnp:albumArtURI dlna:profileID=\"PNG_TN\">" + url("").replace("MediaItems", "AlbumArt") + escape(album).replace(" ", "%20")
				+ ".png</upnp:albumArtURI><upnp:class>object.item.audioItem.musicTrack</upnp:class><res protocolInfo=\"http-get:*:audio/mpeg:*\">" + url(id + ".mp3")
				+ "</res></item>"));
	}

	private String url(String file) {
		return "http://127.0.0.1:" + port + "/MediaItems/" + file;
	}

	private List<String> children(String id) {
		List<String> children = new ArrayList<String>();
		for (Map.Entry<String, Entry> object : objects.entrySet()) {
			if (id.equals(object.getValue().parent)) {
				children.add(object.getKey());
			}
		}
		return children;
	}

	@Override
	protected String answer(String action, String request) {
		String id = field(request, "ObjectID");
		browsed.add(id);
		if (!objects.containsKey(id)) {
			return fault(701, "No such object");
		}
		if (!"BrowseDirectChildren".equals(field(request, "BrowseFlag"))) {
			return fault(720, "Cannot process the request");
		}
		List<String> children = children(id);
		int start = Math.min(Integer.parseInt(field(request, "StartingIndex")), children.size());
		int count = Integer.parseInt(field(request, "RequestedCount"));
		int end = count == 0 ? children.size() : Math.min(children.size(), start + count);
		StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
				+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
				+ "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">");
		for (String child : children.subList(start, end)) {
			didl.append(objects.get(child).didl.replace("%d", "" + children(child).size()));
		}
		didl.append("</DIDL-Lite>");
		return "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><Result>" + escape(didl.toString())
				+ "</Result><NumberReturned>" + (end - start) + "</NumberReturned><TotalMatches>" + children.size()
				+ "</TotalMatches><UpdateID>1</UpdateID></u:BrowseResponse>";
	}

	private void art(HttpExchange exchange) throws IOException {
		String album = exchange.getRequestURI().getPath().replaceAll(".*/|\\.png$", "");
		byte[] png = TcpDeviceStandIn.art(album, 160, 120, "png");
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.length);
		exchange.getResponseBody().write(png);
		exchange.close();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Makes it found by SSDP searches, as the media server (UpnpDeviceStandIn.mediaServer), its description served here.
	 */
	public void answerSearches() throws IOException {
		answerSearchesAs(UpnpDeviceStandIn.mediaServer(port));
	}
}
