package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in, on 127.0.0.1, for a device that lists its installed apps over HTTP: an LG TV (UDAP,
 * port 8082), a Sony Blu-ray player (port 50202) or a Roku (port 8060). Each answers GET on its
 * list path with the XML of the apps it holds (app id → name), made when asked, so apps added to
 * the map later are listed from then on; any other path gets 404.
 */
public class AppListStandIn implements AutoCloseable {

	/** The apps held, app id → name. */
	public final Map<String, String> apps = new LinkedHashMap<String, String>();

	private final HttpServer server;
	private final String kind;

	private AppListStandIn(int port, String path, String kind) throws IOException {
		this.kind = kind;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			String asked = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery();
			byte[] reply = asked.startsWith(path) ? list().getBytes(StandardCharsets.UTF_8) : null;
			if (reply == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
			}
			exchange.close();
		});
		server.start();
	}

	/** An LG TV: GET /udap/api/data?target=applist_get… */
	public static AppListStandIn lgTv() throws IOException {
		return new AppListStandIn(8082, "/udap/api/data?target=applist_get", "LG");
	}

	/** A Sony Blu-ray player: GET /appslist */
	public static AppListStandIn sonyPlayer() throws IOException {
		return new AppListStandIn(50202, "/appslist", "SONY");
	}

	/** A Roku: GET /query/apps */
	public static AppListStandIn roku() throws IOException {
		return new AppListStandIn(8060, "/query/apps", "ROKU");
	}

	/** The held apps in the device's list format. */
	private synchronized String list() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append(kind.equals("LG") ? "<envelope><dataList name=\"App List\">" : kind.equals("SONY") ? "<appslist>" : "<apps>");
		for (Map.Entry<String, String> app : apps.entrySet()) {
			String id = escape(app.getKey()), name = escape(app.getValue());
			if (kind.equals("LG")) {
				xml.append("<data><auid>").append(id).append("</auid><name>").append(name).append("</name><type>2</type></data>");
			} else if (kind.equals("SONY")) {
				xml.append("<app><id>").append(id).append("</id><name>").append(name).append("</name><icon_url>http://127.0.0.1:50202/icons/")
						.append(id).append(".png</icon_url></app>");
			} else {
				xml.append("<app id=\"").append(id).append("\" type=\"appl\" version=\"1.0\">").append(name).append("</app>");
			}
		}
		xml.append(kind.equals("LG") ? "</dataList></envelope>" : kind.equals("SONY") ? "</appslist>" : "</apps>");
		return xml.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
