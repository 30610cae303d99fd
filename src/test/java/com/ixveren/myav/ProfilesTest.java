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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * Room profiles through the settings screens: a profile shows only its devices' tabs, and what
 * is set comes back after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest extends ScreenTest {

	/** No discovery rows and no saved profiles, as in a new process. */
	@Before
	@After
	public void forgetProfiles() {
		MyAV.deviceUuids.clear();
		for (List<?> list : MyAV.rowLists()) {
			list.clear();
		}
		MyAV.roomProfiles.clear();
		MyAV.currentProfile = 0;
	}

	/** Lists a device on 127.0.0.1 as discovery does, adds it and returns its row. */
	private int add(String model, String type) {
		MyAV.deviceUuids.add("uuid-" + model);
		int row = MyAV.deviceUuids.indexOf("uuid-" + model);
		MyAV.deviceIps.set(row, "127.0.0.1");
		MyAV.deviceModels.set(row, model);
		MyAV.deviceTypes.set(row, type);
		return show(model, type, null);
	}

	/** Clicks the views of these tags in turn, each on the screen the one before left. */
	private void click(String... tags) {
		for (String tag : tags) {
			button(tag).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts MyAV again as a new process does: the devices and profiles come from what was saved. */
	private void restart() throws Exception {
		MyAV.deviceSettings = new String[20][60];
		MyAV.buttons = new String[20][20][400];
		MyAV.currentDevice = 999;
		MyAV.installedVersion = 0;
		forgetProfiles();
		@SuppressWarnings("unchecked")
		ActivityController<MyAV>[] holder = new ActivityController[1];
		activity = RemoteScreenTest.start(holder);
	}

	@Test
	public void aRoomShowsOnlyItsDevicesAfterARestart() throws Exception {
		int tv = add("55PFS6401", "TV");
		int avr = add("AVR-X1100W", "AVR");
		activity.showProduct(tv, 0);
		click("SETTINGS-MYAV", "EXTRAROOMPROFILE", "EXTRAROOMPROFILE", "SETTINGS-ADV", "SETPROF", "AVHOME");
		click("SETTINGS-MYAV", "PROFILE-1");
		assertNull("the TV is in room 0", button("TAB-" + tv));
		assertNotNull(button("TAB-" + avr));
		assertEquals(avr, MyAV.currentDevice);
		click("SETTINGS-MYAV", "SETTINGS-ADV", "SETPROF");

		restart();
		assertEquals(1, MyAV.currentProfile);
		assertNull(button("TAB-" + tv));
		assertNotNull(button("TAB-" + avr));
		MyAV.deviceUuids.add("uuid-55PFS6401");
		assertEquals("found again, the TV is in room 0 still", "0TV", MyAV.deviceProfiles.get(0));
	}

	@Test
	public void aRoomWithNoDeviceShownOffersNoDeviceSettings() {
		add("55PFS6401", "TV");
		click("SETTINGS-MYAV", "SETTINGS-ADV", "SETPROF", "AVHOME", "SETTINGS-MYAV", "EXTRAROOMPROFILE", "EXTRAROOMPROFILE", "PROFILE-1");
		assertEquals(999, MyAV.currentDevice);
		click("SETTINGS-MYAV");
		assertNotNull(button("ROTATE-2"));
		assertNull(button("SETTINGS-ADV"));
	}

	@Test
	public void aDeviceTakenOutOfItsRoomIsInEveryRoomAfterARestart() throws Exception {
		int tv = add("55PFS6401", "TV");
		click("SETTINGS-MYAV", "SETTINGS-ADV", "SETPROF", "REMOVEPROF");
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putInt("CURRENTPROFILE", 1).commit();

		restart();
		assertEquals(1, MyAV.currentProfile);
		assertNotNull(button("TAB-" + tv));
	}

	@Test
	public void theNearestBeaconMarksTheRoomUntilCleared() {
		add("55PFS6401", "TV");
		for (String signal : new String[] { "-80", "-60" }) {
			MyAV.deviceUuids.add("beacon" + signal);
			MyAV.deviceTypes.set(MyAV.deviceUuids.size() - 1, "BEACON");
			MyAV.deviceXmlUrls.set(MyAV.deviceUuids.size() - 1, signal);
		}
		click("SETTINGS-MYAV", "SETBEACON");
		assertEquals(Arrays.asList(null, null, "0BEACON"), MyAV.deviceProfiles);
		assertEquals("0BEACON", MyAV.roomProfiles.get("beacon-60"));
		click("CLEARBEACONS");
		assertNull(MyAV.roomProfiles.get("beacon-60"));
	}
}
