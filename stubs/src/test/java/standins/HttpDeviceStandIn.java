package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for a device controlled over HTTP on 127.0.0.1, as TVs with a JSON remote API are: it
 * takes GET, POST and PUT on any path, keeps each as "METHOD path body" (the body UTF-8, empty
 * for none) and answers 200 with no body, as such a TV acknowledges a key.
 */
public class HttpDeviceStandIn implements Closeable {
	private final HttpServer server;
	/** The requests received, as "POST /1/input/key {"key":"Standby"}". */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public HttpDeviceStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
