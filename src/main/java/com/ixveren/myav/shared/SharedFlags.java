package com.ixveren.myav.shared;

/**
 * Flags shared between the app's threads.
 */
public class SharedFlags {

	/** Set while a macro run sends its steps (MyAV.runMacros), so that runs do not interleave. */
	public static volatile boolean busy;
}
