package com.ixveren.myav.ir;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.mdns.MdnsScanner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Sends IR codes through an IR unit: an IR blaster that discovery found on the network (a row of
 * type "^IRB": Global Caché, GeekLink, Orvibo AllOne or Keene KIRA), else the phone's own IR unit.
 */
public class IrSender {

	/**
	 * Sends a pattern of on and off times counted in cycles of the carrier ("342,171,21,…", as the
	 * IR databases keep them), at the carrier frequency in Hz, repeat times: through the IR blaster
	 * found on the network, or, when there is none or it failed, through the phone's IR unit.
	 * device is the device the code is for (999 for none); the units do not need it. A phone
	 * without an IR unit sends nothing.
	 */
	public void send(Context context, int frequency, int repeat, String pattern, int device) {
		if (sendToBlaster(frequency, repeat, pattern, 999)) {
			return;
		}
		ConsumerIrManager ir = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
		if (ir == null || !ir.hasIrEmitter()) {
			return;
		}
		for (int i = 0; i < repeat; i++) {
			ir.transmit(frequency, micros(frequency, pattern));
		}
	}

	/** The pattern's times in microseconds. */
	private static int[] micros(int frequency, String pattern) {
		String[] cycles = pattern.split(",");
		int[] micros = new int[cycles.length];
		for (int i = 0; i < cycles.length; i++) {
			micros[i] = (int) (Long.parseLong(cycles[i].trim()) * 1000000L / frequency);
		}
		return micros;
	}

	/**
	 * Sends the code through the IR blasters found on the network, in the order found, until one
	 * takes it: a Global Caché unit (module "GBH!<connector>") by "sendir" on TCP port 4998, with
	 * id the request id it answers with ("completeir,1:<connector>,<id>"); a GeekLink box
	 * ("GEE!"), an Orvibo AllOne ("ORV!") or a Keene KIRA ("KIR!") by UDP, each answering what it
	 * took. Returns whether a unit took it; false when none is known or none answered.
	 */
	public boolean sendToBlaster(int frequency, int repeat, String pattern, int id) {
		for (int row = 0; row < MyAV.deviceUuids.size(); row++) {
			String module = MyAV.deviceModuleNames.get(row);
			String ip = MyAV.deviceIps.get(row);
			if (!"^IRB".equals(MyAV.deviceTypes.get(row)) || module == null || ip == null || ip.startsWith("$")) {
				continue;
			}
			try {
				if (module.startsWith("GBH!") && sendir(ip, module.replace("GBH!", ""), frequency, repeat, pattern, id)
						|| module.startsWith("GEE!") && udp(ip, 9001, geeklink(frequency, pattern), repeat)
						|| module.startsWith("ORV!") && udp(ip, 10000, orvibo(MyAV.deviceMacs.get(row), frequency, pattern), repeat)
						|| module.startsWith("KIR!") && udp(ip, 65432, kira(frequency, pattern), repeat)) {
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** Global Caché: one CR-ended "sendir" line, answered "completeir" when sent. */
	private static boolean sendir(String ip, String connector, int frequency, int repeat, String pattern, int id) throws IOException {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(ip, 4998), 2000);
			String line = "sendir,1:" + connector + "," + id + "," + frequency + "," + repeat + ",1," + pattern + "\r";
			socket.getOutputStream().write(line.getBytes(StandardCharsets.ISO_8859_1));
			socket.getOutputStream().flush();
			socket.setSoTimeout(5000);
			StringBuilder reply = new StringBuilder();
			for (int c = socket.getInputStream().read(); c >= 0 && c != '\r'; c = socket.getInputStream().read()) {
				reply.append((char) c);
			}
			return reply.toString().startsWith("completeir");
		}
	}

	/** Sends the datagram repeat times to the unit and returns whether it answered within 2 s. */
	private static boolean udp(String ip, int port, byte[] data, int repeat) throws IOException {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(2000);
			for (int i = 0; i < repeat; i++) {
				socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
			}
			socket.receive(new DatagramPacket(new byte[1024], 1024));
			return true;
		} catch (SocketTimeoutException e) {
			return false;
		}
	}

	/**
	 * GeekLink: a frame like its search (FF EE, command, length of the data in two bytes, the
	 * data, the low byte of the sum of command, length and data, EF FE), command 0x21 "send IR",
	 * data the carrier in kHz (one byte) and the times in microseconds (two bytes each).
	 */
	private static byte[] geeklink(int frequency, String pattern) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(frequency / 1000);
		for (int t : micros(frequency, pattern)) {
			data.write(t >> 8);
			data.write(t);
		}
		byte[] body = data.toByteArray();
		byte[] frame = new byte[body.length + 8];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xEE;
		frame[2] = 0x21;
		frame[3] = (byte) (body.length >> 8);
		frame[4] = (byte) body.length;
		System.arraycopy(body, 0, frame, 5, body.length);
		int sum = 0;
		for (int i = 2; i < body.length + 5; i++) {
			sum += frame[i] & 0xFF;
		}
		frame[body.length + 5] = (byte) sum;
		frame[body.length + 6] = (byte) 0xEF;
		frame[body.length + 7] = (byte) 0xFE;
		return frame;
	}

	/**
	 * Orvibo AllOne: "hd", the packet length, "ic" (emit IR), its MAC (the row's, "ac:cf:…"), six
	 * blanks, 65 00 00 00, a two-byte id, the length of the IR data and the IR data, the times in
	 * microseconds; numbers in the IR part are two bytes, low byte first.
	 */
	private static byte[] orvibo(String mac, int frequency, String pattern) {
		int[] times = micros(frequency, pattern);
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		int length = 26 + 2 * times.length;
		packet.write(0x68);
		packet.write(0x64);
		packet.write(length >> 8);
		packet.write(length);
		packet.write(0x69);
		packet.write(0x63);
		packet.write(MdnsScanner.hexToBytes(mac.replace(":", "")), 0, 6);
		packet.write("      ".getBytes(StandardCharsets.US_ASCII), 0, 6);
		packet.write(0x65);
		packet.write(new byte[3], 0, 3);
		int packetId = (int) (System.nanoTime() & 0xFFFF);
		for (int n : new int[] { packetId, 2 * times.length }) {
			packet.write(n);
			packet.write(n >> 8);
		}
		for (int t : times) {
			packet.write(t);
			packet.write(t >> 8);
		}
		return packet.toByteArray();
	}

	/**
	 * Keene KIRA: "K ", the carrier in kHz and the number of on-off pairs as two hex digits each,
	 * then each time in microseconds as four hex digits (at most 2000 hex), split by blanks.
	 */
	private static byte[] kira(int frequency, String pattern) {
		int[] times = micros(frequency, pattern);
		StringBuilder text = new StringBuilder(String.format("K %02X%02X", frequency / 1000, times.length / 2));
		for (int t : times) {
			text.append(String.format(" %04X", Math.min(t, 0x2000)));
		}
		return text.toString().getBytes(StandardCharsets.US_ASCII);
	}
}
