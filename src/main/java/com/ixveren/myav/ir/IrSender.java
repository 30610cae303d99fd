package com.ixveren.myav.ir;

import android.content.Context;
import android.hardware.ConsumerIrManager;

/**
 * Sends IR codes through the phone's own IR unit.
 */
public class IrSender {

	/**
	 * Sends a pattern of on and off times counted in cycles of the carrier ("342,171,21,…", as the
	 * IR databases keep them), at the carrier frequency in Hz, repeat times. device is the device
	 * the code is for (999 for none); the phone's unit does not need it. A phone without an IR
	 * unit sends nothing.
	 */
	public void send(Context context, int frequency, int repeat, String pattern, int device) {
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
}
