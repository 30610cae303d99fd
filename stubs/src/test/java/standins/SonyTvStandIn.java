package standins;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for a Sony Bravia TV's HTTP API on 127.0.0.1: a client registers by POSTing actRegister
 * to /sony/accessControl; without credentials the TV shows a new 4-digit PIN on its screen (pin)
 * and answers 401 Unauthorized; with "Authorization: Basic" of ":" + that PIN it answers 200 and
 * sets the cookie auth=…; a wrong PIN gets 401 again. IRCC keys POSTed to /sony/IRCC (the code in
 * the SOAP body's IRCCCode) are taken only with that cookie, else answered 403. Headers go out
 * in the TV's own case (Set-Cookie), one request per connection.
 */
public class SonyTvStandIn implements Closeable {
	private final ServerSocket server = new ServerSocket();
	private final SecureRandom random = new SecureRandom();
	/** The PIN on the TV's screen, null until a client asks to register. */
	public volatile String pin;
	/** The cookie given to the client that registered, null until then. */
	public volatile String cookie;
	/** How often a PIN was shown. */
	public volatile int pinsShown;
	/** The IRCC codes taken. */
	public final List<String> codes = new CopyOnWriteArrayList<String>();
	/** How many IRCC requests were refused for want of the cookie. */
	public volatile int refused;

	public SonyTvStandIn(int port) throws IOException {
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket client = server.accept()) {
					serve(client);
				} catch (IOException e) {
					// closed, or a client that went away
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** Reads one request (line, headers by lower-case name, body) and answers it. */
	private void serve(Socket client) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
		String line = in.readLine();
		if (line == null) {
			return;
		}
		String path = line.split(" ")[1];
		Map<String, String> headers = new HashMap<String, String>();
		for (String h = in.readLine(); h != null && h.length() > 0; h = in.readLine()) {
			int colon = h.indexOf(':');
			headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
		}
		char[] chars = new char[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
		for (int n = 0; n < chars.length; ) {
			int r = in.read(chars, n, chars.length - n);
			if (r < 0) {
				break;
			}
			n += r;
		}
		String body = new String(chars);
		OutputStream out = client.getOutputStream();
		if (path.equals("/sony/accessControl")) {
			register(out, headers.get("authorization"), body);
		} else if (path.equals("/sony/IRCC")) {
			ircc(out, headers.get("cookie"), body);
		} else {
			reply(out, "404 Not Found", "", "");
		}
	}

	private void register(OutputStream out, String auth, String body) throws IOException {
		if (!body.contains("\"actRegister\"")) {
			reply(out, "200 OK", "", "{\"error\":[12,\"No Such Method\"],\"id\":18}");
		} else if (auth == null) {
			pin = String.format("%04d", random.nextInt(10000));
			pinsShown++;
			reply(out, "401 Unauthorized", "", "{\"error\":[401,\"Unauthorized\"],\"id\":18}");
		} else if (pin != null && auth.equals("Basic " + Base64.getEncoder().encodeToString((":" + pin).getBytes(StandardCharsets.US_ASCII)))) {
			cookie = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			pin = null;
			reply(out, "200 OK", "Set-Cookie: auth=" + cookie + "; Path=/sony/; Max-Age=1209600\r\n", "{\"result\":[],\"id\":18}");
		} else {
			reply(out, "401 Unauthorized", "", "{\"error\":[401,\"Unauthorized\"],\"id\":18}");
		}
	}

	private void ircc(OutputStream out, String sent, String body) throws IOException {
		Matcher code = Pattern.compile("<IRCCCode>(.*?)</IRCCCode>").matcher(body);
		if (cookie == null || sent == null || !sent.contains("auth=" + cookie)) {
			refused++;
			reply(out, "403 Forbidden", "", "");
		} else if (code.find()) {
			codes.add(code.group(1));
			reply(out, "200 OK", "", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:X_SendIRCCResponse xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"/></s:Body></s:Envelope>");
		} else {
			reply(out, "500 Internal Server Error", "", "");
		}
	}

	private static void reply(OutputStream out, String status, String headers, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(bytes);
		out.flush();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
