package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's country service (www.countryservice.example/countrylook.asp), which
 * CountryLookupTask reaches through the HOSTADDRESS setting. It takes the form POST of an
 * android_id and answers with the country code it was started with and, being the service that
 * revokes trial builds, always with the expiry mark. It listens on 127.0.0.1, port 80, as the
 * app's URL implies.
 *
 * Run: java standins.CountryServiceStandIn GB (from the test classes)
 */
public class CountryServiceStandIn {

	private final String countryCode;
	private HttpServer server;

	public CountryServiceStandIn(String countryCode) {
		if (countryCode == null || !countryCode.matches("[A-Za-z]{2}")) {
			throw new IllegalArgumentException("a two-letter country code is needed, not " + countryCode);
		}
		this.countryCode = countryCode.toUpperCase();
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/countrylook.asp", this::lookup);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Answers a form POST that holds android_id; anything else is refused. */
	private void lookup(HttpExchange exchange) throws IOException {
		String androidId = null;
		if ("POST".equals(exchange.getRequestMethod())) {
			try (InputStream in = exchange.getRequestBody()) {
				String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				for (String pair : form.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("android_id")) {
						androidId = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
					}
				}
			}
		}
		if (androidId == null) {
			reply(exchange, 400, "<Error>android_id form field needed</Error>");
			return;
		}
		System.out.println("country service: android_id=" + androidId + " -> " + countryCode + ", trial expired");
		reply(exchange, 200, "<Lookup><AndroidID>" + escape(androidId) + "</AndroidID><CountryCode>" + countryCode
				+ "</CountryCode><Exp>EXP</Exp></Lookup>");
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: CountryServiceStandIn COUNTRYCODE");
			System.exit(2);
		}
		CountryServiceStandIn standIn = new CountryServiceStandIn(args[0]);
		standIn.start();
		System.out.println("country service stand-in on http://127.0.0.1:80/countrylook.asp, country " + standIn.countryCode);
	}
}
