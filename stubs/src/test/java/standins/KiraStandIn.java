package standins;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for a Keene KIRA IR-over-IP unit on the network. It listens on 127.0.0.1, UDP port 30303,
 * and answers each "disD" discovery query, to the address the query came from, with its name, its
 * mode (stand-alone), its uuid and the port it takes IR commands on, one per CRLF-ended line. On
 * that port of 127.0.0.1 it takes IR codes as text: "K ", the carrier in kHz and the number of
 * on-off pairs as two hex digits each, then that many pairs of times in microseconds, four hex
 * digits each, split by blanks; a well-formed one is kept and answered "ACK".
 */
public class KiraStandIn extends DiscoveryStandIn {
	public static final int DISCOVERY_PORT = 30303;

	private final String uuid;
	private final int commandPort;
	private final DatagramSocket commandSocket;
	private final Thread commands;
	/** The IR codes received, as "<kHz>:<microseconds>,<microseconds>,…". */
	public final List<String> codes = new CopyOnWriteArrayList<String>();

	public KiraStandIn(String uuid, int commandPort) throws IOException {
		super(DISCOVERY_PORT);
		this.uuid = uuid;
		this.commandPort = commandPort;
		commandSocket = new DatagramSocket(new InetSocketAddress("127.0.0.1", commandPort));
		commands = new Thread(this::take, "KiraStandIn-ir");
		commands.start();
	}

	private void take() {
		byte[] buffer = new byte[4096];
		while (!commandSocket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				commandSocket.receive(packet);
				String[] words = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII).trim().split(" ");
				if (words.length < 2 || !words[0].equals("K") || !words[1].matches("[0-9A-F]{4}")
						|| words.length != 2 + 2 * Integer.parseInt(words[1].substring(2), 16)) {
					continue;
				}
				StringBuilder code = new StringBuilder(Integer.parseInt(words[1].substring(0, 2), 16) + ":");
				for (int i = 2; i < words.length; i++) {
					code.append(i > 2 ? "," : "").append(Integer.parseInt(words[i], 16));
				}
				codes.add(code.toString());
				byte[] ack = "ACK".getBytes(StandardCharsets.US_ASCII);
				commandSocket.send(new DatagramPacket(ack, ack.length, packet.getSocketAddress()));
			} catch (IOException | NumberFormatException e) {
				// closed, or not hex
			}
		}
	}

	@Override
	protected byte[] answer(byte[] query) {
		if (!"disD".equals(new String(query, StandardCharsets.US_ASCII))) {
			return null;
		}
		return ("KIRA\r\nmode = standAlone\r\n" + uuid + "\r\n" + commandPort + "\r\n").getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public void close() {
		super.close();
		commandSocket.close();
		try {
			commands.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
