package com.htc.circontrol;

/**
 * Stand-in for the controller of HTC's built-in IR unit (HTC OpenSense IR SDK), which cannot be
 * had here: it keeps whether the controller was started, and the IR that its receiver takes in
 * (given by receive, as the unit takes in the IR a remote sends at it), which learn hands over.
 */
public class CIRControl {

	private boolean started;
	private String[] received;

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
	}

	/** IR at the unit's receiver: the carrier in Hz and the on and off times in carrier cycles. */
	public synchronized void receive(int frequency, String pattern) {
		received = new String[] { "" + frequency, pattern };
		notifyAll();
	}

	/**
	 * Waits, while started, up to timeoutMs for IR at the receiver and returns it as its carrier
	 * and times; null when none came.
	 */
	public synchronized String[] learn(long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (started && received == null && System.currentTimeMillis() < end) {
			try {
				wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				return null;
			}
		}
		String[] learned = received;
		received = null;
		return started ? learned : null;
	}
}
