package standins;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands for a Samsung 2014-16 Smart TV on 127.0.0.1, its pairing service and socket.io server on
 * one port (8000). Pairing: POST /ws/apps/CloudPINPage shows a new 4-digit PIN (pin); POST
 * /ws/pairing?step=1 with the app's GeneratorServerHello (its nonce and SHA-256(device_id, PIN,
 * nonce), in hex) is refused (401) unless made with that PIN, else answered with the TV's
 * GeneratorClientHello (its nonce and SHA-256(PIN, app's nonce, TV's nonce)); the session key is
 * the first 16 bytes of SHA-256("key", PIN, both nonces); step=2 with ServerAckMsg =
 * SHA-256("server", key) makes a session (its session_id, ClientAckMsg = SHA-256("client", key))
 * and hides the PIN. socket.io: GET /socket.io/1/ gives a socket id ("id:60:60:websocket"), a
 * WebSocket on /socket.io/1/websocket/<id> is opened ("1::"), joins /com.samsung.companion, and
 * takes callCommon messages whose Session_Id is a session's: the body is kept (commands) and
 * answered with a receiveCommon message, "OK " + body AES/ECB-encrypted under the session's key
 * as a list of byte values; a message of no session is counted (refused).
 */
public class SamsungTvStandIn implements Closeable {
	private static final HexFormat HEX = HexFormat.of();
	private final ServerSocket server = new ServerSocket();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, byte[]> sessions = new ConcurrentHashMap<String, byte[]>();
	private final List<String> sockets = new CopyOnWriteArrayList<String>();
	private byte[] pendingKey;
	/** The PIN on the TV's screen, null while none is shown. */
	public volatile String pin;
	/** How often a PIN was shown. */
	public volatile int pinsShown;
	/** The command bodies taken on a paired session. */
	public final List<String> commands = new CopyOnWriteArrayList<String>();
	/** How many messages were refused for want of a session. */
	public volatile int refused;

	public SamsungTvStandIn(int port) throws IOException {
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					Thread serve = new Thread(() -> {
						try (Socket c = client) {
							serve(c);
						} catch (IOException | GeneralSecurityException e) {
							// a client that went away
						}
					});
					serve.setDaemon(true);
					serve.start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** Reads one request (line, headers by lower-case name, body) and answers it. */
	private void serve(Socket client) throws IOException, GeneralSecurityException {
		DataInputStream in = new DataInputStream(client.getInputStream());
		OutputStream out = client.getOutputStream();
		String line = readLine(in);
		if (line == null) {
			return;
		}
		String[] request = line.split(" ");
		Map<String, String> headers = new HashMap<String, String>();
		for (String h = readLine(in); h != null && h.length() > 0; h = readLine(in)) {
			int colon = h.indexOf(':');
			headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
		}
		byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
		in.readFully(body);
		String text = new String(body, StandardCharsets.UTF_8);
		String path = request[1];
		if (path.startsWith("/socket.io/1/websocket/") && sockets.contains(path.substring(23))) {
			webSocket(headers.get("sec-websocket-key"), in, out);
		} else if (path.startsWith("/socket.io/1/")) {
			String id = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
			sockets.add(id);
			answer(out, 200, id + ":60:60:websocket");
		} else if (path.equals("/ws/apps/CloudPINPage") && request[0].equals("POST")) {
			pin = String.format("%04d", random.nextInt(10000));
			pinsShown++;
			answer(out, 201, "");
		} else if (path.startsWith("/ws/pairing") && path.contains("step=1")) {
			stepOne(out, value(path, "device_id=([^&]*)"), value(text, "GeneratorServerHello\":\"([0-9a-f]*)"));
		} else if (path.startsWith("/ws/pairing") && path.contains("step=2")) {
			stepTwo(out, value(text, "ServerAckMsg\":\"([0-9a-f]*)"));
		} else if (path.startsWith("/ws/pairing")) {
			answer(out, 200, "{}");
		} else {
			answer(out, 404, "");
		}
	}

	private void stepOne(OutputStream out, String deviceId, String hello) throws IOException {
		String shown = pin;
		if (shown == null || deviceId == null || hello == null || hello.length() != 96) {
			answer(out, 401, "{\"error\":\"no PIN\"}");
			return;
		}
		byte[] appNonce = HEX.parseHex(hello.substring(0, 32));
		byte[] pinBytes = shown.getBytes(StandardCharsets.UTF_8);
		if (!hello.substring(32).equals(HEX.formatHex(sha256(deviceId.getBytes(StandardCharsets.UTF_8), pinBytes, appNonce)))) {
			answer(out, 401, "{\"error\":\"wrong PIN\"}");
			return;
		}
		byte[] tvNonce = new byte[16];
		random.nextBytes(tvNonce);
		pendingKey = Arrays.copyOf(sha256("key".getBytes(StandardCharsets.UTF_8), pinBytes, appNonce, tvNonce), 16);
		String clientHello = HEX.formatHex(tvNonce) + HEX.formatHex(sha256(pinBytes, appNonce, tvNonce));
		answer(out, 200, "{\"auth_data\":\"{\\\"auth_type\\\":\\\"SPC\\\",\\\"request_id\\\":\\\"0\\\",\\\"GeneratorClientHello\\\":\\\""
				+ clientHello + "\\\"}\"}");
	}

	private void stepTwo(OutputStream out, String ack) throws IOException {
		byte[] key = pendingKey;
		if (key == null || !HEX.formatHex(sha256("server".getBytes(StandardCharsets.UTF_8), key)).equals(ack)) {
			answer(out, 401, "{\"error\":\"not acknowledged\"}");
			return;
		}
		String sessionId = "" + (sessions.size() + 1);
		sessions.put(sessionId, key);
		pendingKey = null;
		pin = null;
		answer(out, 200, "{\"auth_data\":\"{\\\"auth_type\\\":\\\"SPC\\\",\\\"request_id\\\":\\\"0\\\",\\\"ClientAckMsg\\\":\\\""
				+ HEX.formatHex(sha256("client".getBytes(StandardCharsets.UTF_8), key)) + "\\\",\\\"session_id\\\":\\\"" + sessionId + "\\\"}\"}");
	}

	/** Opens the WebSocket and takes its text frames until it closes. */
	private void webSocket(String key, DataInputStream in, OutputStream out) throws IOException, GeneralSecurityException {
		String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
				.digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
		out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
				+ accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		send(out, "1::");
		while (true) {
			int opcode = in.readUnsignedByte() & 0x0f;
			int length = in.readUnsignedByte() & 0x7f;
			if (length == 126) {
				length = in.readUnsignedShort();
			} else if (length == 127) {
				length = (int) in.readLong();
			}
			byte[] mask = new byte[4];
			in.readFully(mask);
			byte[] payload = new byte[length];
			in.readFully(payload);
			for (int i = 0; i < length; i++) {
				payload[i] ^= mask[i % 4];
			}
			if (opcode == 8) {
				return;
			}
			String message = new String(payload, StandardCharsets.UTF_8);
			if (message.equals("1::/com.samsung.companion")) {
				send(out, message);
			} else if (message.startsWith("5::/com.samsung.companion:") && message.contains("callCommon")) {
				String sessionKey = value(message, "\"Session_Id\":\"?(\\w+)");
				String body = value(message, "\"body\":\"([^\"]*)");
				if (sessionKey == null || !sessions.containsKey(sessionKey) || body == null) {
					refused++;
					continue;
				}
				commands.add(body);
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessions.get(sessionKey), "AES"));
				send(out, "5::/com.samsung.companion:{\"name\":\"receiveCommon\",\"args\":\""
						+ Arrays.toString(cipher.doFinal(("OK " + body).getBytes(StandardCharsets.UTF_8))).replace(" ", "") + "\"}");
			}
		}
	}

	private static void send(OutputStream out, String message) throws IOException {
		byte[] payload = message.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0x81);
		if (payload.length < 126) {
			frame.write(payload.length);
		} else {
			frame.write(126);
			frame.write(payload.length >> 8);
			frame.write(payload.length & 0xff);
		}
		frame.write(payload);
		synchronized (out) {
			out.write(frame.toByteArray());
			out.flush();
		}
	}

	private static void answer(OutputStream out, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 " + status + " X\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(bytes);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				return line.length() == 0 ? null : line.toString();
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private static String value(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static byte[] sha256(byte[]... parts) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			for (byte[] part : parts) {
				digest.update(part);
			}
			return digest.digest();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
