/*
 * Tests the device settings menu and the DLNA browser options on the remote screen by clicking
 * views found by tag and checking the settings and static MyAV state that result. Each test drives
 * the activity from ScreenTest through saved settings, added device rows and taps. It then waits
 * on the main looper for the expected views or dialogs. Settings and MyAV statics outlive a test
 * and are shared, so giveBack puts every changed value back and trims the added device rows. Two
 * tests also call stopApp and startApp to check that choices survive a restart.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standins.MediaServerStandIn;
import standins.SonyTvStandIn;

/** Options of the device menu and the DLNA browser that MenuOptionClickListener takes. */
@RunWith(RobolectricTestRunner.class)
public class MenuOptionsTest extends ScreenTest {

	private static final String MAC = "00:11:22:33:44:8B";
	/**
	 * The DLNASERVER and DEFDLNAFOLDER settings key a server by its uuid joined with its MAC:
	 * "uuid:menu-server" plus "00:11:22:33:44:67", as the server row added in the default folder
	 * test has.
	 */
	private static final String SERVER = "uuid:menu-server00:11:22:33:44:67";
	/**
	 * Counted when the test instance is built, before the test adds any rows, so giveBack can cut
	 * the row lists back to this length.
	 */
	private final int rows = MyAV.deviceUuids.size();

	/** Gives back the shared state and the settings the tests changed. */
	@After
	public void giveBack() {
		// Each pair is a setting name and key that some test here saves. Each one is saved again
		// with a null value.
		for (String[] setting : new String[][] { { "AUTHCOOKIE", MAC }, { "DLNACONTROLS", "AVR-X2300W" }, { "DLNADISPLAY", "AVR-X2300W" },
				{ "DLNASERVER", "DEFAULT" }, { "DEFDLNAFOLDER", SERVER }, { "BUTSTYLE", "AVR-X1100W" } }) {
			activity.saveSetting(setting[0], setting[1], null);
		}
		// BUTCOL is written straight into the preferences by the style test, not through
		// saveSetting, so it is removed the same way.
		activity.getSharedPreferences("UserInfo", 0).edit().remove("BUTCOL").commit();
		MyAV.entries = new String[20][200][20];
		AppState.channelBuffers = new StringBuilder[20];
		MyAV.dlnaDisplayMode = null;
		MyAV.dlnaServerUrl = null;
		MyAV.dlnaFolders.clear();
		MyAV.saveDlnaDefault = 0;
		MyAV.screenDepth = 0;
		MyAV.pinState = 0;
		MyAV.authCodeTries = 0;
		MyAV.authDialogState = 0;
		// The device rows are parallel lists. Every list in rowLists is trimmed to the same count
		// as deviceUuids so a row index still points at one device in each list.
		MyAV.deviceUuids.subList(rows, MyAV.deviceUuids.size()).clear();
		for (List<?> list : MyAV.rowLists()) {
			list.subList(rows, list.size()).clear();
		}
	}


	/**
	 * Sends a single touch of the given action at point (1, 1), stamped with the current uptime. A
	 * DOWN followed later by an UP acts as a long press.
	 */
	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	@Test
	public void aForgottenPairingIsAskedForAgain() throws Exception {
		try (SonyTvStandIn tv = onPort(() -> new SonyTvStandIn(52380))) {
			activity.saveSetting("AUTHCOOKIE", MAC, "auth=paired");
			activity.addUpnpDevice("127.0.0.1:52380", "KDL-55W805B", "TV", null, "uuid-sony", null, MAC, null, false, 0);
			int dev = 0;
			// The loop has no bound, so it relies on addUpnpDevice having made a row whose model
			// (column 1) is this TV.
			while (!"KDL-55W805B".equals(MyAV.deviceSettings[dev][1])) {
				dev++;
			}
			tapDeviceSettings(dev);
			button("RESETAUTH").performClick();
			assertNull(activity.getSetting("AUTHCOOKIE", MAC));
			// Forgetting the cookie makes the app pair again. The TV then has a PIN, and the PIN
			// input view 60001 appears.
			await("the PIN asked for again", () -> tv.pin != null && activity.findViewById(60001) != null);
			tapDeviceSettings(dev);
			// With no cookie saved, the settings menu no longer offers RESETAUTH.
			assertNull("nothing to forget", button("RESETAUTH"));
		}
	}

	@Test
	public void theDlnaInputsControlsAndTheNetListsLookAreKeptAcrossARestart() throws Exception {
		tapDeviceSettings(dlnaReceiver());
		button("DLNADISPLAY-GRID").performClick();
		button("DLNACONTROLS-NET").performClick();
		assertNotNull("the net list", activity.findViewById(50104));
		stopApp();
		startApp();
		assertEquals("GRID", activity.getSetting("DLNADISPLAY", "AVR-X2300W"));
		int dev = dlnaReceiver();
		// Puts DLNA first in the button table for this device, so the next showProduct draws a
		// button with that tag.
		MyAV.buttons[dev][2][0] = "DLNA";
		activity.showProduct(dev, 0);
		button("DLNA").performClick();
		assertNotNull("the DLNA input opens the net list", activity.findViewById(50104));
	}

	/** A receiver with a net list of its own screen, and a DLNA input, which no product row has yet. */
	private int dlnaReceiver() {
		int dev = show("AVR-X2300W", "AVR", null);
		// Gives the receiver an input list that includes NET and DLNA entries, which its product
		// row lacks.
		MyAV.deviceSettings[dev][9] = "AVHOME!AVHOME;NET![NET];Media![DLNA]";
		return dev;
	}

	@Test
	public void theDefaultFolderIsOpenedAgainAfterTheServerIsChanged() throws Exception {
		try (MediaServerStandIn server = onPort(() -> new MediaServerStandIn(8200))) {
			int dev = show("AVR-X2300W", "AVR", null);
			MyAV.deviceUuids.add("uuid:menu-server");
			int row = MyAV.deviceUuids.size() - 1;
			// A media server as discovery lists it: a device of no product (NOTFOUND) with a ContentDirectory.
			MyAV.deviceHandled.set(row, "Y");
			MyAV.deviceTypes.set(row, "NOTFOUND");
			MyAV.deviceModelNames.set(row, "MiniDLNA");
			MyAV.deviceIps.set(row, "127.0.0.1:8200");
			MyAV.deviceServiceUrls.set(row, MediaServerStandIn.CONTROL_PATH);
			MyAV.deviceMacs.set(row, "00:11:22:33:44:67");
			activity.saveSetting("DLNASERVER", "DEFAULT", SERVER);
			MyAV.buttons[dev][2][0] = "NOCODE-DLNA";
			activity.showProduct(dev, 0);
			button("NOCODE-DLNA").performClick();
			await("the top folder", () -> items().contains("Music"));
			// Music held down is made the folder the server opens at.
			View music = ((ViewGroup) activity.findViewById(50100)).getChildAt(items().indexOf("Music"));
			touch(music, MotionEvent.ACTION_DOWN);
			// At most 40 rounds. Each round sleeps 100 ms of real time and moves the looper 250 ms
			// forward, until the long press opens the folder dialog.
			for (int i = 0; i < 40 && (activity.dialog == null || !activity.dialog.isShowing()); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			}
			touch(music, MotionEvent.ACTION_UP);
			// Choosing DEFDLNAFOLDER-1 saves "1" as the default folder of SERVER, which the next
			// line checks.
			activity.dialog.findViewById(android.R.id.content).findViewWithTag("DEFDLNAFOLDER-1").performClick();
			assertEquals("1", activity.getSetting("DEFDLNAFOLDER", SERVER));
			button("CHANGEDLNASERVER").performClick();
			// Changing the server clears the saved default server before the picker is shown.
			assertNull(activity.getSetting("DLNASERVER", "DEFAULT"));
			await("the servers to pick from", () -> activity.dialog != null && activity.dialog.isShowing()
					&& activity.dialog.findViewById(android.R.id.content).findViewWithTag("PRODUCTPICKED-999-" + row) != null);
			// The picker tags each server choice with the row index of that server, so the row
			// added above is picked by its index.
			activity.dialog.findViewById(android.R.id.content).findViewWithTag("PRODUCTPICKED-999-" + row).performClick();
			// After the pick, the browser opens the folder saved for SERVER, not the top, and
			// shows the albums in Music.
			await("the default folder", () -> items().equals(Arrays.asList("Kind of Blue", "Blue Train")));
			assertEquals(SERVER, activity.getSetting("DLNASERVER", "DEFAULT"));
		}
	}

	@Test
	public void aHeldVolumeButtonShowsTheChosenStyleAlsoAfterARestart() throws Exception {
		activity.getSharedPreferences("UserInfo", 0).edit().putString("BUTCOL", "#FF0000%@AVR-X1100W").commit();
		// Saved receivers on an address no stand-in listens on: what the held button sends goes nowhere.
		for (String model : new String[] { "AVR-X1100W", "AVR-X2000", "AVR-X3000" }) {
			activity.addUpnpDevice("127.0.0.2", model, "AVR", null, "uuid-" + model, null, null, null, true, 0);
		}
		tapDeviceSettings(0);
		button("CHANGEBUTTONSTYLE-2").performClick();
		// The screen is built again, with the saved devices, by the reset that the choice posts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the device's own screen", 0, MyAV.currentDevice);
		// Style 2 must give these pressed and released colours, not the red from BUTCOL.
		assertStyle("#6060A0", "#E0E0FF");
		stopApp();
		startApp();
		activity.showProduct(0, 0);
		assertStyle("#6060A0", "#E0E0FF");
	}

	/** Holds VOLUP down, then lets it go: its background is first the pressed image, then the released one. */
	private void assertStyle(String pressed, String released) throws Exception {
		View volumeUp = button("VOLUP");
		touch(volumeUp, MotionEvent.ACTION_DOWN);
		await("the pressed image", () -> pixel(volumeUp) == Color.parseColor(pressed));
		touch(volumeUp, MotionEvent.ACTION_UP);
		await("the released image", () -> pixel(volumeUp) == Color.parseColor(released));
	}

	private static int pixel(View view) {
		// Reads the top-left pixel of the background bitmap. It returns 0 when the background is
		// not a bitmap, and 0 never equals the opaque colours compared in assertStyle, so the wait
		// goes on.
		return view.getBackground() instanceof BitmapDrawable ? ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0) : 0;
	}
}
