package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixveren.myav_pioneer_trial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standins.WebSocketDeviceStandIn;

/**
 * The actions that the remote screen's listener (ButtonClickListener3) hands to MyAV: home,
 * the settings screens, an app tile, and a learned code's options.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenActionsTest {

	private MyAV activity;

	@Before
	public void start() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
				.putString("EULA@NOMODEL", "OK").putString("HOSTADDRESS", "127.0.0.1").commit();
		AppState.stopFlag = 0;
		MyAV.runState = 0;
		MyAV.deviceSettings = new String[20][60];
		MyAV.buttons = new String[20][20][400];
		MyAV.currentDevice = 999;
		MyAV.selectedDevice = 999;
		MyAV.installedVersion = 0;
		MyAV.sockets = new Socket[20];
		Arrays.fill(ConnectionState.connected, false);
		@SuppressWarnings("unchecked")
		ActivityController<MyAV>[] holder = new ActivityController[1];
		activity = RemoteScreenTest.start(holder);
	}

	/** Stops what the test started and gives back the flags it changed. */
	@After
	public void stop() throws Exception {
		MyAV.runState = 10;
		AppState.stopFlag = 1;
		for (Socket socket : MyAV.sockets) {
			if (socket != null) {
				socket.close();
			}
		}
		Thread.sleep(200);
		AppState.stopFlag = 0;
		MyAV.runState = 0;
		AppState.debugEnabled = false;
		MyAV.screenDepth = 0;
		MyAV.learnButton = null;
	}

	/** Adds a device on 127.0.0.1 as discovery does and returns its row. */
	private int add(String model, String type) {
		activity.addUpnpDevice("127.0.0.1", model, type, null, "uuid-" + model, null, null, null, false, 0);
		int dev = 0;
		while (!model.equals(MyAV.deviceSettings[dev][1])) {
			dev++;
		}
		return dev;
	}

	/** Adds a button to the device's row and shows the device. */
	private void addButton(int dev, String tag, String code) {
		int slot = 0;
		while (MyAV.buttons[dev][2][slot] != null) {
			slot++;
		}
		MyAV.buttons[dev][2][slot] = tag;
		MyAV.buttons[dev][0][slot] = code;
		activity.showProduct(dev, 0);
	}

	private View view(String tag) {
		return activity.findViewById(R.id.main).findViewWithTag(tag);
	}

	/** Runs the main looper and waits, up to five seconds, until the condition holds. */
	private static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(what, condition.call());
	}

	@Test
	public void settingsShowTheOptionsOfTheApp() {
		int dev = add("AVR-X1100W", "AVR");
		addButton(dev, "SETTINGS-MYAV", "SETTINGS-MYAV");
		view("SETTINGS-MYAV").performClick();
		assertNull("the remote screen has gone", activity.findViewById(50109));
		for (String tag : new String[] { "ROTATE-1", "UPNPSEARCH-999", "MDNSSEARCH-1", "BTEBEACONS-8", "SETTINGS-ADV", "AVHOME" }) {
			assertEquals(tag, "" + dev, view(tag).getContentDescription());
		}
	}

	@Test
	public void homeGoesBackToTheRemoteScreen() {
		int dev = add("AVR-X1100W", "AVR");
		addButton(dev, "SETTINGS-MYAV", "SETTINGS-MYAV");
		view("SETTINGS-MYAV").performClick();
		MyAV.screenDepth = 2;
		view("AVHOME").performClick();
		assertNotNull(activity.findViewById(50109));
		assertNotNull(view("PWON"));
		assertNull(view("ROTATE-1"));
		assertEquals(1, MyAV.screenDepth);
	}

	@Test
	public void deviceSettingsShowItsAddressCountryAndRemove() {
		int dev = add("55PFS6401", "TV");
		addButton(dev, "SETTINGS-ADV", "SETTINGS-ADV");
		view("SETTINGS-ADV").performClick();
		String[] address = { "127", "0", "0", "1" };
		for (int i = 0; i < 4; i++) {
			assertEquals(address[i], ((EditText) activity.findViewById(60001 + i)).getText().toString());
		}
		for (String tag : new String[] { "UPDATEIP", "CHANGECOUNTRY", "REMOVEDEV" }) {
			assertEquals(tag, "" + dev, view(tag).getContentDescription());
		}
	}

	@Test
	public void anAppTileLaunchesItsAppOnTheDevice() throws Exception {
		try (WebSocketDeviceStandIn lg = new WebSocketDeviceStandIn(3000)) {
			int dev = add("55UH6150", "TV");
			addButton(dev, "CHSENDAPP", "{\"type\":\"request\",\"uri\":\"ssap://system.launcher/launch\",\"payload\":{\"id\":\"<appauid>\"}}");
			addButton(dev, "9000---CHSENDAPP---netflix", "");
			// The first press opens the connection, as every WebSocket device's first press does.
			view("9000---CHSENDAPP---netflix").performClick();
			await("connected", () -> ConnectionState.connected[dev]);
			view("9000---CHSENDAPP---netflix").performClick();
			await("launch", () -> lg.messages.contains("{\"type\":\"request\",\"uri\":\"ssap://system.launcher/launch\",\"payload\":{\"id\":\"netflix\"}}"));
		}
	}

	@Test
	public void aLearnedCodeShowsItsOptionsWhileLearning() throws Exception {
		activity.setEntry("SONY@TV@1@HDMI 1!HDMI1;HDMI 2!HDMI2", false, false);
		int dev = 0;
		while (!"SONY@TV@1".equals(MyAV.deviceSettings[dev][1])) {
			dev++;
		}
		MyAV.deviceSettings[dev][32] = "9";
		activity.showProduct(dev, 0);
		AppState.debugEnabled = true;
		view("POWER").performClick();
		assertTrue(activity.popup.isShowing());
		assertFalse("learning is off while the options show", AppState.debugEnabled);
		ViewGroup options = (ViewGroup) activity.popup.getContentView();
		assertEquals("Power", ((EditText) options.getChildAt(1)).getText().toString());
		Button remove = (Button) options.getChildAt(2);
		assertEquals("Remove code", remove.getText().toString());
		remove.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("IR--1--0--", MyAV.buttons[dev][0][0]);
		assertFalse(activity.popup.isShowing());
		assertTrue(AppState.debugEnabled);
	}
}
