package standins;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * A device's TCP control port on 127.0.0.1: it accepts connections, reads each on a thread of its
 * own (read), and can drop them as a device that goes off does.
 */
public abstract class TcpDeviceStandIn implements Closeable {
	private final ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	/** The connections accepted. */
	public volatile int connections;

	protected TcpDeviceStandIn(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		new Thread(this::accept, getClass().getSimpleName()).start();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				clients.add(client);
				connections++;
				new Thread(() -> read(client), getClass().getSimpleName() + "-client").start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Reads what the client sends, and answers it, until the connection ends. */
	protected abstract void read(Socket client);

	/**
	 * Reads CR- or LF-ended lines until the connection ends, keeping each in lines and writing
	 * back, CR-ended, what answer gives for it (nothing for null).
	 */
	protected static void readLines(Socket client, List<String> lines, Function<String, String> answer) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder line = new StringBuilder();
			for (int c = in.read(); c >= 0; c = in.read()) {
				if (c != '\r' && c != '\n') {
					line.append((char) c);
				} else if (line.length() > 0) {
					lines.add(line.toString());
					String reply = answer.apply(line.toString());
					if (reply != null) {
						client.getOutputStream().write((reply + "\r").getBytes(StandardCharsets.US_ASCII));
						client.getOutputStream().flush();
					}
					line.setLength(0);
				}
			}
		} catch (IOException e) {
			// the connection ended
		}
	}

	/**
	 * Answers a request for the album art of what plays (art), or 404 while nothing (null or empty)
	 * plays.
	 */
	protected static void sendArt(HttpExchange exchange, String playing) throws IOException {
		if (playing == null || playing.isEmpty()) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] jpeg = art(playing);
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
			exchange.sendResponseHeaders(200, jpeg.length);
			exchange.getResponseBody().write(jpeg);
		}
		exchange.close();
	}

	/** The album art of what plays: a 200 x 100 JPEG of one colour made from the name. */
	protected static byte[] art(String playing) throws IOException {
		return art(playing, 200, 100, "jpg");
	}

	/** An album art picture of that size and format ("jpg", "png") in one colour made from the name. */
	static byte[] art(String name, int width, int height, String format) throws IOException {
		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D pen = picture.createGraphics();
		pen.setColor(new Color(name.hashCode() & 0xFFFFFF));
		pen.fillRect(0, 0, width, height);
		pen.dispose();
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		ImageIO.write(picture, format, image);
		return image.toByteArray();
	}

	/** Drops every connection at once (a reset), as a device that goes off does. */
	public void drop() throws IOException {
		for (Socket client : clients) {
			client.setSoLinger(true, 0);
			client.close();
			clients.remove(client);
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
		drop();
	}
}
