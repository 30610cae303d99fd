package com.ixveren.myav.ir;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Sends IR codes through an IR unit: the Global Caché IR blaster that discovery found on the
 * network (a row of type "^IRB"), else the phone's own IR unit.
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
		String[] cycles = pattern.split(",");
		int[] micros = new int[cycles.length];
		for (int i = 0; i < cycles.length; i++) {
			micros[i] = (int) (Long.parseLong(cycles[i].trim()) * 1000000L / frequency);
		}
		for (int i = 0; i < repeat; i++) {
			ir.transmit(frequency, micros);
		}
	}

	/**
	 * Sends the code through the first Global Caché unit found on the network (module name
	 * "GBH!<connector>"): "sendir" on its TCP port 4998, with id the request id it answers with
	 * ("completeir,1:<connector>,<id>"). Returns whether the unit sent it; false when no such unit
	 * is known.
	 */
	public boolean sendToBlaster(int frequency, int repeat, String pattern, int id) {
		for (int row = 0; row < MyAV.deviceUuids.size(); row++) {
			String module = MyAV.deviceModuleNames.get(row);
			String ip = MyAV.deviceIps.get(row);
			if ("^IRB".equals(MyAV.deviceTypes.get(row)) && module != null && module.startsWith("GBH!") && ip != null && !ip.startsWith("$")) {
				try (Socket socket = new Socket()) {
					socket.connect(new InetSocketAddress(ip, 4998), 2000);
					String line = "sendir,1:" + module.replace("GBH!", "") + "," + id + "," + frequency + "," + repeat + ",1," + pattern + "\r";
					socket.getOutputStream().write(line.getBytes(StandardCharsets.ISO_8859_1));
					socket.getOutputStream().flush();
					socket.setSoTimeout(5000);
					StringBuilder reply = new StringBuilder();
					for (int c = socket.getInputStream().read(); c >= 0 && c != '\r'; c = socket.getInputStream().read()) {
						reply.append((char) c);
					}
					return reply.toString().startsWith("completeir");
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return false;
	}
}
