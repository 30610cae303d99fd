package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's server (lookup.example), which MyAV reaches through the HOSTADDRESS
 * setting: it answers /alerts.asp with the notices it is given, a line each
 * ("title%@delay%@HTML message%@picture%@height%@width%@alpha%@#colour"), and keeps every
 * diagnostics report posted to /countrylookup.asp as its form fields. It listens on 127.0.0.1,
 * port 80, as the app's URLs imply; while another server holds the port, start waits for it.
 */
public class MakerServerStandIn implements AutoCloseable {

	/** The notices given out, a line each. */
	public final List<String> notices = new CopyOnWriteArrayList<String>();
	/** The form fields of each report received, in order. */
	public final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();
	/** The form fields of each request for notices, in order. */
	public final List<Map<String, String>> noticeRequests = new CopyOnWriteArrayList<Map<String, String>>();
	private HttpServer server;

	/** Starts listening, waiting up to a minute while the port is taken. */
	public MakerServerStandIn start() throws IOException, InterruptedException {
		for (int tries = 0; server == null; tries++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			} catch (BindException e) {
				if (tries == 120) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
		server.createContext("/alerts.asp", (HttpExchange exchange) -> {
			noticeRequests.add(form(exchange));
			reply(exchange, String.join("\n", notices));
		});
		server.createContext("/countrylookup.asp", (HttpExchange exchange) -> {
			reports.add(form(exchange));
			reply(exchange, "OK");
		});
		server.start();
		return this;
	}

	@Override
	public void close() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The fields of a form POST. */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		try (InputStream in = exchange.getRequestBody()) {
			for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return fields;
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
