package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for a satellite set-top box controlled over HTTP on 127.0.0.1, as a Sky+ box is: it
 * takes its remote's keys as POST /remote/key {"key":"…"}, "standby" putting it in standby and
 * "poweron" waking it, and answers GET /system/power with 200 "ON" while it is on and 503
 * "STANDBY" while it is in standby.
 */
public class SetTopBoxStandIn implements Closeable {
	private static final Pattern KEY = Pattern.compile("\"key\"\\s*:\\s*\"([^\"]*)\"");
	private final HttpServer server;
	/** Whether the box is on. */
	public volatile boolean on;
	/** The keys received, in order. */
	public final List<String> keys = new CopyOnWriteArrayList<String>();

	public SetTopBoxStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/remote/key", this::key);
		server.createContext("/system/power", this::power);
		server.start();
	}

	private void key(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher key = KEY.matcher(body);
		if (!exchange.getRequestMethod().equals("POST") || !key.find()) {
			answer(exchange, 400, "");
			return;
		}
		keys.add(key.group(1));
		if (key.group(1).equals("standby")) {
			on = false;
		} else if (key.group(1).equals("poweron")) {
			on = true;
		}
		answer(exchange, 200, "");
	}

	private void power(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().close();
		if (on) {
			answer(exchange, 200, "ON");
		} else {
			answer(exchange, 503, "STANDBY");
		}
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
