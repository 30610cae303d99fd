package com.htc.circontrol;

/**
 * Stand-in for the controller of HTC's built-in IR unit (HTC OpenSense IR SDK), which cannot be
 * had here: it only keeps whether the controller was started.
 */
public class CIRControl {

	private boolean started;

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
	}
}
