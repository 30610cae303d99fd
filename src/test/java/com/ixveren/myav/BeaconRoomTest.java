package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The remote follows the phone from room to room: while beacons are scanned, DeviceMonitorThread
 * makes the room of the beacon heard strongest (the room SETBEACON put it in) the room in use.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconRoomTest extends ScreenTest {

	private int tv;
	private int avr;

	/** A TV in room 0 and an AVR in room 1, room 0 in use, beacons scanned as they are when on. */
	@Before
	public void twoRooms() throws Exception {
		// The monitor of an earlier screen ends, and one of this screen runs.
		int stopFlag = AppState.stopFlag;
		AppState.stopFlag = 1;
		await("the monitor of an earlier screen ends", () -> !MyAV.monitorRunning);
		AppState.stopFlag = stopFlag;
		activity.startListeners();
		forgetRooms();
		tv = add("55PFS6401", "TV", "0TV");
		avr = add("TX-NR509", "AVR", "1AVR");
		MyAV.currentProfile = 0;
		activity.refreshLayout();
		// Beacons on (BTEBEACONS-8), a scan running.
		MyAV.autoSwitchEnabled = true;
		MyAV.beaconScanPhase = 8;
	}

	@After
	public void forgetRooms() {
		MyAV.autoSwitchEnabled = false;
		MyAV.beaconScanPhase = 0;
		MyAV.deviceUuids.clear();
		for (List<?> list : MyAV.rowLists()) {
			list.clear();
		}
		MyAV.roomProfiles.clear();
		MyAV.currentProfile = 0;
	}

	/** Lists a device on 127.0.0.1 in a room as discovery and the settings do, and returns its row. */
	private int add(String model, String type, String room) {
		MyAV.deviceUuids.add("uuid-" + model);
		int row = MyAV.deviceUuids.indexOf("uuid-" + model);
		MyAV.deviceIps.set(row, "127.0.0.1");
		MyAV.deviceModels.set(row, model);
		MyAV.deviceTypes.set(row, type);
		MyAV.deviceProfiles.set(row, room);
		return show(model, type, null);
	}

	/** Lists a beacon as the scanners do, heard at that signal (null: not heard), in a room or none. */
	private void beacon(String key, String signal, String room) {
		int row = MyAV.deviceUuids.indexOf(key);
		if (row < 0) {
			MyAV.deviceUuids.add(key);
			row = MyAV.deviceUuids.size() - 1;
		}
		MyAV.deviceTypes.set(row, "BEACON");
		MyAV.deviceIps.set(row, "00:11:22:33:44:" + (10 + row));
		MyAV.deviceXmlUrls.set(row, signal);
		MyAV.deviceProfiles.set(row, room);
	}

	/** Runs the main looper for a few monitor passes. */
	private static void passes() throws Exception {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void theRoomFollowsTheStrongerOfTwoRoomsBeacons() throws Exception {
		assertNotNull(button("TAB-" + tv));
		beacon("beacon-lounge", "-80", "0BEACON");
		beacon("beacon-den", "-60", "1BEACON");
		await("the den's beacon, the stronger, makes the den the room in use", () -> MyAV.currentProfile == 1);
		await("the den's AVR is on the screen", () -> button("TAB-" + avr) != null && button("TAB-" + tv) == null);

		beacon("beacon-lounge", "-50", "0BEACON");
		await("back in the lounge", () -> MyAV.currentProfile == 0 && button("TAB-" + tv) != null);
	}

	/** Clear in the settings forgets this room's beacons; with none listed it leaves all as it was. */
	@Test
	public void clearForgetsTheRoomsBeaconsAndWithNoneChangesNothing() throws Exception {
		tapSettings();
		button("CLEARBEACONS").performClick();
		assertEquals("1AVR", MyAV.deviceProfiles.get(MyAV.deviceUuids.indexOf("uuid-TX-NR509")));
		beacon("beacon-lounge", null, "0BEACON");
		beacon("beacon-den", null, "1BEACON");
		button("CLEARBEACONS").performClick();
		assertNull(MyAV.deviceProfiles.get(MyAV.deviceUuids.indexOf("beacon-lounge")));
		assertEquals("1BEACON", MyAV.deviceProfiles.get(MyAV.deviceUuids.indexOf("beacon-den")));
	}

	@Test
	public void noBeaconOrABeaconOfNoRoomLeavesTheRoomInUse() throws Exception {
		passes();
		assertEquals(0, MyAV.currentProfile);

		beacon("beacon-den", null, "1BEACON");
		beacon("beacon-unknown", "-40", null);
		passes();
		assertEquals(0, MyAV.currentProfile);
		assertNull(button("TAB-" + avr));

		// A beacon of a room still counts beside the louder unknown one.
		beacon("beacon-den", "-90", "1BEACON");
		await("the den's beacon, the only one of a room", () -> MyAV.currentProfile == 1);
	}
}
