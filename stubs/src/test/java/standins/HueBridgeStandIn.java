package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for a Philips Hue style light bridge on 127.0.0.1: it keeps each light's on, bri, hue
 * and sat, reports them all on GET /api/<user>/lights, and changes a light's on, bri, hue and sat
 * on PUT /api/<user>/lights/<n>/state with a JSON body such as {"on":true,"bri":120}. A light
 * whose bri is below 0 has not reported a level yet: its state leaves bri out until one is set.
 * Only its users are answered: an app asking for one (POST /api) within 30 s of its link button
 * being pressed gets a new one. Found by SSDP once answerSearches is called (UpnpDeviceStandIn).
 */
public class HueBridgeStandIn implements Closeable {
	public static final int PORT = 8089;

	/** A light of the bridge. */
	public static class Light {
		public final String name;
		public volatile boolean on;
		public volatile int bri, hue, sat;

		Light(String name, boolean on, int bri, int hue, int sat) {
			this.name = name;
			this.on = on;
			this.bri = bri;
			this.hue = hue;
			this.sat = sat;
		}
	}

	/** The lights by number. */
	public final Map<String, Light> lights = new TreeMap<String, Light>();
	/** How many times the lights' states were read. */
	public volatile int gets;
	/** The users it has given, in order. */
	public final List<String> users = new CopyOnWriteArrayList<String>();
	private final HttpServer server;
	private final int port;
	private volatile long linkPressed;
	private UpnpDeviceStandIn upnp;

	public HueBridgeStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api", this::handle);
		server.start();
		this.port = port;
	}

	/** Presses its link button: for 30 s an app that asks for a user gets one. */
	public void pressLinkButton() {
		linkPressed = System.currentTimeMillis();
	}

	/** Answers SSDP searches as the bridge, its description served here. */
	public void answerSearches() throws IOException {
		upnp = UpnpDeviceStandIn.lightBridge(port);
		upnp.start(server);
	}

	/** Adds light n. */
	public Light add(String n, String name, boolean on, int bri, int hue, int sat) {
		Light light = new Light(name, on, bri, hue, sat);
		synchronized (lights) {
			lights.put(n, light);
		}
		return light;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		String reply;
		int status = 200;
		Matcher state = Pattern.compile("/api/[^/]+/lights/([^/]+)/state").matcher(path);
		Matcher user = Pattern.compile("/api/([^/]+)").matcher(path);
		if (exchange.getRequestMethod().equals("POST") && path.matches("/api/?") && body.contains("\"devicetype\"")) {
			if (System.currentTimeMillis() - linkPressed < 30000) {
				users.add(Long.toHexString(System.nanoTime()));
				reply = "[{\"success\":{\"username\":\"" + users.get(users.size() - 1) + "\"}}]";
			} else {
				reply = "[{\"error\":{\"type\":101,\"address\":\"\",\"description\":\"link button not pressed\"}}]";
			}
		} else if (!user.lookingAt() || !users.contains(user.group(1))) {
			reply = "[{\"error\":{\"type\":1,\"address\":\"" + path + "\",\"description\":\"unauthorized user\"}}]";
		} else if (exchange.getRequestMethod().equals("GET") && path.matches("/api/[^/]+/lights/?")) {
			gets++;
			StringBuilder all = new StringBuilder("{");
			synchronized (lights) {
				for (Map.Entry<String, Light> e : lights.entrySet()) {
					Light l = e.getValue();
					all.append(all.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":{\"state\":{\"on\":").append(l.on)
							.append(l.bri < 0 ? "" : ",\"bri\":" + l.bri).append(",\"hue\":").append(l.hue).append(",\"sat\":").append(l.sat)
							.append(",\"reachable\":true},\"type\":\"Extended color light\",\"name\":\"").append(l.name)
							.append("\",\"uniqueid\":\"00:17:88:01:00:00:00:0").append(e.getKey()).append("-0b\"}");
				}
			}
			reply = all.append("}").toString();
		} else if (exchange.getRequestMethod().equals("PUT") && state.matches() && lights.containsKey(state.group(1))) {
			Light l = lights.get(state.group(1));
			StringBuilder done = new StringBuilder("[");
			Matcher pair = Pattern.compile("\"(on|bri|hue|sat)\"\\s*:\\s*(true|false|\\d+)").matcher(body);
			while (pair.find()) {
				String key = pair.group(1), value = pair.group(2);
				if (key.equals("on")) {
					l.on = Boolean.parseBoolean(value);
				} else if (key.equals("bri")) {
					l.bri = Math.max(1, Math.min(254, Integer.parseInt(value)));
				} else if (key.equals("hue")) {
					l.hue = Integer.parseInt(value) % 65536;
				} else {
					l.sat = Math.min(254, Integer.parseInt(value));
				}
				done.append(done.length() > 1 ? "," : "").append("{\"success\":{\"/lights/").append(state.group(1)).append("/state/").append(key).append("\":").append(value).append("}}");
			}
			reply = done.append("]").toString();
		} else {
			status = 404;
			reply = "[{\"error\":{\"type\":3,\"address\":\"" + path + "\",\"description\":\"resource not available\"}}]";
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream o = exchange.getResponseBody()) {
			o.write(out);
		}
	}

	@Override
	public void close() {
		if (upnp != null) {
			upnp.stop();
		}
		server.stop(0);
	}
}
