package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standins.WebSocketDeviceStandIn;

/**
 * The actions that the remote screen's listener (RemoteButtonClickListener) hands to MyAV: home,
 * the settings screens, an app tile, and a learned code's options.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenActionsTest extends ScreenTest {

	/** Gives back the flags the test changed. */
	@After
	public void giveBack() {
		// These statics outlive the activity, so later tests would otherwise start with debug on,
		// a deeper screen, or a pending learned button.
		AppState.debugEnabled = false;
		MyAV.screenDepth = 0;
		MyAV.learnButton = null;
	}

	/** Adds a device on 127.0.0.1 as discovery does and returns its row. */
	private int add(String model, String type) {
		activity.addUpnpDevice("127.0.0.1", model, type, null, "uuid-" + model, null, null, null, false, 0);
		int dev = 0;
		// This assumes some row holds the model; if none does, the index runs past the array and
		// the access throws.
		while (!model.equals(MyAV.deviceSettings[dev][1])) {
			dev++;
		}
		return dev;
	}

	@Test
	public void settingsShowTheOptionsOfTheApp() {
		int dev = add("AVR-X1100W", "AVR");
		button("TAB-" + dev).performClick();
		tapSettings();
		assertNull("the remote screen has gone", activity.findViewById(50109));
		for (String tag : new String[] { "ROTATE-1", "UPNPSEARCH-999", "MDNSSEARCH-1", "BTEBEACONS-8", "SETTINGS-ADV" }) {
			// Each settings entry carries the shown device's row number, as text, as its content
			// description.
			assertEquals(tag, "" + dev, button(tag).getContentDescription());
		}
	}

	@Test
	public void aRemovedDeviceLosesItsTabForGood() throws Exception {
		// The discovery rows are emptied and only the TV's uuid is listed before the two devices
		// are added.
		for (List<?> list : MyAV.rowLists()) {
			list.clear();
		}
		MyAV.deviceUuids.clear();
		MyAV.deviceUuids.add("uuid-55PFS6401");
		int tv = add("55PFS6401", "TV");
		int avr = add("AVR-X1100W", "AVR");
		tapDeviceSettings(tv);
		button("REMOVEDEV").performClick();
		assertNull(button("TAB-" + tv));
		assertNotNull(button("TAB-" + avr));
		stopApp();
		startApp();
		// After a fresh start the tab is still gone, so the removal reached the saved data as well
		// as the screen.
		assertNull("not saved again", button("TAB-" + tv));
		assertNotNull(button("TAB-" + avr));
	}

	@Test
	public void homeGoesBackToTheRemoteScreen() {
		int dev = add("AVR-X1100W", "AVR");
		button("TAB-" + dev).performClick();
		tapSettings();
		// The depth is raised by hand so that the check below shows AVHOME setting it back to 1.
		MyAV.screenDepth = 2;
		button("AVHOME").performClick();
		assertNotNull(activity.findViewById(50109));
		assertNotNull(button("PWON"));
		assertNull(button("ROTATE-1"));
		assertEquals(1, MyAV.screenDepth);
	}

	@Test
	public void deviceSettingsShowItsAddressCountryAndRemove() {
		int dev = add("55PFS6401", "TV");
		tapDeviceSettings(dev);
		String[] address = { "127", "0", "0", "1" };
		for (int i = 0; i < 4; i++) {
			assertEquals(address[i], ((EditText) activity.findViewById(60001 + i)).getText().toString());
		}
		for (String tag : new String[] { "UPDATEIP", "CHANGECOUNTRY", "REMOVEDEV" }) {
			assertEquals(tag, "" + dev, button(tag).getContentDescription());
		}
	}

	@Test
	public void anAppTileLaunchesItsAppOnTheDevice() throws Exception {
		try (WebSocketDeviceStandIn lg = new WebSocketDeviceStandIn(3000)) {
			int dev = add("55UH6150", "TV");
			// The first button holds the launch request for CHSENDAPP with a placeholder id; the
			// second button's tag ends with the app id that replaces it.
			addButton(dev, "CHSENDAPP", "{\"type\":\"request\",\"uri\":\"ssap://system.launcher/launch\",\"payload\":{\"id\":\"<appauid>\"}}");
			addButton(dev, "9000---CHSENDAPP---netflix", "");
			// The first press opens the connection, as every WebSocket device's first press does.
			button("9000---CHSENDAPP---netflix").performClick();
			await("connected", () -> ConnectionState.connected[dev]);
			// The second press, once connected, is the one that sends the launch request.
			button("9000---CHSENDAPP---netflix").performClick();
			await("launch", () -> lg.messages.contains("{\"type\":\"request\",\"uri\":\"ssap://system.launcher/launch\",\"payload\":{\"id\":\"netflix\"}}"));
		}
	}
}
