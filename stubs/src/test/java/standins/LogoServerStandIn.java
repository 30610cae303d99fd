package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * Stands in for the maker's channel logo server on 127.0.0.1, port 80 as the app's logo URLs have
 * it: GET /app/chan/NAME.png answers the logo it holds under NAME, or 404. Logos put into the map
 * later are served from then on.
 */
public class LogoServerStandIn {

	private final HttpServer server;

	public LogoServerStandIn(Map<String, byte[]> logos) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/app/chan/", (HttpExchange exchange) -> {
			String name = exchange.getRequestURI().getPath().substring("/app/chan/".length()).replaceFirst("\\.png$", "");
			byte[] logo = logos.get(name);
			if (logo == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, logo.length);
				exchange.getResponseBody().write(logo);
			}
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
