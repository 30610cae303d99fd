package standins;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for a Global Caché iTach IR unit on 127.0.0.1. Like the unit it announces itself every
 * second with its AMX beacon (UDP, to port 9131, here of 127.0.0.1), and takes commands as
 * CR-ended lines on TCP port 4998: a well-formed "sendir,1:<connector>,<id>,<frequency>,<repeat>,
 * <offset>,<on>,<off>,…" is kept and answered "completeir,1:<connector>,<id>", anything else
 * "ERR_01".
 */
public class GlobalCacheStandIn extends TcpDeviceStandIn {
	public static final int PORT = 4998, BEACON_PORT = 9131;

	/** The sendir lines received, without their CR. */
	public final List<String> codes = new CopyOnWriteArrayList<String>();
	private final DatagramSocket beaconSocket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
	private final byte[] beacon;

	public GlobalCacheStandIn(String uuid, String model) throws IOException {
		super(PORT);
		beacon = ("AMXB<-UUID=GlobalCache_" + uuid + "><-SDKClass=Utility><-Make=GlobalCache><-Model=" + model
				+ "><-Revision=710-1005-05><-Config-URL=http://127.0.0.1><-Status=Ready>\r").getBytes(StandardCharsets.US_ASCII);
		new Thread(this::announce, "GlobalCacheStandIn-beacon").start();
	}

	private void announce() {
		while (!beaconSocket.isClosed()) {
			try {
				beaconSocket.send(new DatagramPacket(beacon, beacon.length, new InetSocketAddress("127.0.0.1", BEACON_PORT)));
				Thread.sleep(1000);
			} catch (IOException | InterruptedException e) {
				// closed
			}
		}
	}

	@Override
	protected void read(Socket client) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder line = new StringBuilder();
			for (int c = in.read(); c >= 0; c = in.read()) {
				if (c != '\r') {
					line.append((char) c);
					continue;
				}
				String[] fields = line.toString().split(",");
				String answer = "ERR_01";
				if (fields.length > 7 && fields[0].equals("sendir") && fields[1].matches("1:[1-3]")
						&& line.toString().matches("sendir,1:\\d,\\d+(,\\d+)+")) {
					codes.add(line.toString());
					answer = "completeir," + fields[1] + "," + fields[2];
				}
				client.getOutputStream().write((answer + "\r").getBytes(StandardCharsets.US_ASCII));
				client.getOutputStream().flush();
				line.setLength(0);
			}
		} catch (IOException e) {
			// the connection ended
		}
	}

	@Override
	public void close() throws IOException {
		beaconSocket.close();
		super.close();
	}
}
