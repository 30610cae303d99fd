package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixveren.myav.storage.SettingsLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import standins.HueBridgeStandIn;

/**
 * The lights of a light bridge on the lights screen: a tap switches a light or group, a hold dims
 * it, the slider buttons step its level, each seen at the bridge and on the icon.
 */
@RunWith(RobolectricTestRunner.class)
public class LightingTest extends ScreenTest {

	private HueBridgeStandIn bridge;
	private int dev;
	/** The discovery rows there before the test. */
	private final int rows = MyAV.deviceUuids.size();

	@Before
	public void startBridge() throws Exception {
		bridge = onPort(() -> new HueBridgeStandIn(HueBridgeStandIn.PORT));
		bridge.add("1", "Lamp", true, 200, 10000, 200);
		bridge.add("2", "Shelf", false, 100, 0, 0);
		onPort(() -> {
			bridge.answerSearches();
			return null;
		});
	}

	/** Ends the searches and drops the rows they added: the bridge is new to the next test. */
	@After
	public void stopBridge() throws Exception {
		endSearches(activity);
		bridge.close();
		AppState.discoveredList = null;
		MyAV.deviceUuids.subList(rows, MyAV.deviceUuids.size()).clear();
		for (List<?> list : MyAV.rowLists()) {
			list.subList(rows, list.size()).clear();
		}
	}

	/**
	 * Starts MyAV as a phone on Wi-Fi does, until its search finds the bridge, then shows the
	 * bridge's tab, where the pairing prompt waits for its link button, pressed, and its lights.
	 */
	private void showBridge() throws Exception {
		endSearches(activity);
		stopApp();
		onWifi();
		startApp();
		awaitSearching("the bridge found", () -> bridgeTab() != null);
		bridgeTab().performClick();
		MyAV before = activity;
		bridge.pressLinkButton();
		// Paired, the activity is made again: the screen in front shows the lights, with one poller.
		await("a new screen", () -> MyAV.running != before);
		activity = MyAV.running;
		await("the bridge's lights are shown", () -> icon("1") != null);
		await("one poller", () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof StatusPoller && t.isAlive()).count() == 1);
	}

	private View bridgeTab() {
		for (dev = 0; dev < 20; dev++) {
			if ("BSB002".equals(MyAV.deviceSettings[dev][1])) {
				return button("TAB-" + dev);
			}
		}
		return null;
	}

	private View icon(String light) {
		return button("LIGHT-00:17:88:01:00:00:00:0" + light + "-0b");
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The lamp's alpha: the level over 255 while on, 1 while off. */
	private static float lamp(View icon) {
		return icon.findViewById(level(icon).getId() + 1).getAlpha();
	}

	/** The level shown beside the lamp. */
	private static TextView level(View icon) {
		return (TextView) ((ViewGroup) ((ViewGroup) icon).getChildAt(0)).getChildAt(1);
	}

	@Test
	public void tapSwitchesTheLightOffAndOn() throws Exception {
		showBridge();
		HueBridgeStandIn.Light lamp = bridge.lights.get("1");
		icon("1").findViewWithTag("D").performClick();
		await("the bridge's lamp is off", () -> !lamp.on);
		assertEquals(1f, lamp(icon("1")), 0.01);
		icon("1").findViewWithTag("D").performClick();
		await("the bridge's lamp is on", () -> lamp.on);
		assertEquals(200 / 255f, lamp(icon("1")), 0.01);
	}

	@Test
	public void holdDimsTheLight() throws Exception {
		showBridge();
		View power = icon("1").findViewWithTag("D");
		touch(power, MotionEvent.ACTION_DOWN);
		power.performLongClick();
		idleFor(650);
		touch(power, MotionEvent.ACTION_UP);
		TextView shown = level(icon("1"));
		await("the lamp is dimmed at the bridge and on its icon", () -> bridge.lights.get("1").bri < 200 && shown.getText().toString().equals("" + bridge.lights.get("1").bri));
		assertEquals("U", power.getTag());
	}

	@Test
	public void sliderSetsTheLevel() throws Exception {
		showBridge();
		View up = icon("1").findViewWithTag("SLIDERUP");
		touch(up, MotionEvent.ACTION_DOWN);
		idleFor(650);
		touch(up, MotionEvent.ACTION_UP);
		await("the lamp is at full level", () -> bridge.lights.get("1").bri == 254);
		assertEquals("254", level(icon("1")).getText().toString());
	}

	/** A light that has reported no level, at full level, switched on by a tap. */
	@Test
	public void aTapSwitchesOnALightWithNoLevel() throws Exception {
		bridge.lights.get("2").bri = -1;
		showBridge();
		await("the shelf light is shown", () -> icon("2") != null);
		icon("2").findViewWithTag("D").performClick();
		await("the shelf light is on", () -> bridge.lights.get("2").on);
		assertEquals(254 / 255f, lamp(icon("2")), 0.01);
	}

	/** The colour the lamp's bulb shows. */
	private static int bulbColour(View icon) {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Drawable bulb = icon.findViewById(level(icon).getId() + 1).getBackground();
		bulb.setBounds(0, 0, 4, 4);
		bulb.draw(new Canvas(bitmap));
		return bitmap.getPixel(2, 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachBulbShowsItsLightsColourAWhiteOneWhiteThroughThePolls() throws Exception {
		showBridge();
		// The white shelf light (saturation 0) switched on by a tap, then polled again.
		icon("2").findViewWithTag("D").performClick();
		assertEquals(Color.WHITE, bulbColour(icon("2")));
		int polls = bridge.gets;
		await("a poll", () -> bridge.gets > polls + 1 && icon("2") != null);
		assertEquals(Color.WHITE, bulbColour(icon("2")));
		assertNotEquals(Color.WHITE, bulbColour(icon("1")));
	}

	/**
	 * The shelf light set to a new room and to the shortcut bar in its settings: on the screen
	 * built again it shows only in that room, where its shortcut switches it.
	 */
	@Test
	public void aLightSetToARoomShowsOnlyThereAndItsShortcutSwitchesIt() throws Exception {
		showBridge();
		// The first room named, and a second one made.
		tapSettings();
		button("EXTRAROOMPROFILE").performClick();
		button("EXTRAROOMPROFILE").performClick();
		button("AVHOME").performClick();
		bridgeTab().performClick();
		await("the shelf light is shown", () -> icon("2") != null);
		icon("2").findViewWithTag("CLICKLIGHTSETTINGS").performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewWithTag("PROFILE-1").performClick();
		checkBox(popup.getContentView()).performClick();
		newScreen(popup);
		await("the lamp shown", () -> icon("1") != null);
		assertNull("not in the first room", icon("2"));
		// The bridge in every room, then the light's room chosen.
		tapDeviceSettings(dev);
		button("REMOVEPROF").performClick();
		button("AVHOME").performClick();
		tapSettings();
		button("PROFILE-1").performClick();
		await("the second room", () -> MyAV.currentProfile == 1 && bridgeTab() != null);
		bridgeTab().performClick();
		await("in its room, with its shortcut", () -> icon("2") != null && button("SHORTCUT-00:17:88:01:00:00:00:02-0b") != null);
		button("SHORTCUT-00:17:88:01:00:00:00:02-0b").findViewWithTag("D").performClick();
		await("switched on from its shortcut", () -> bridge.lights.get("2").on);
	}

	/** Closes a light's settings, which makes the activity again, showing the bridge's tab. */
	private void newScreen(PopupWindow popup) throws Exception {
		MyAV before = activity;
		popup.dismiss();
		await("a new screen", () -> MyAV.running != before);
		activity = MyAV.running;
	}

	/** Both lights of a group, set in their settings, follow its first light: with it on, a tap switches both off. */
	@Test
	public void groupWithOneLightOffSwitchesTogether() throws Exception {
		showBridge();
		for (String light : new String[] { "1", "2" }) {
			await("light " + light + " shown", () -> icon(light) != null);
			icon(light).findViewWithTag("CLICKLIGHTSETTINGS").performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			popup.getContentView().findViewWithTag("GROUP-1").performClick();
			newScreen(popup);
		}
		await("the group shown", () -> button("LIGHTGROUP-1") != null);
		button("LIGHTGROUP-1").findViewWithTag("D").performClick();
		await("both lights are off", () -> !bridge.lights.get("1").on && !bridge.lights.get("2").on);
		button("LIGHTGROUP-1").findViewWithTag("D").performClick();
		await("both lights are on", () -> bridge.lights.get("1").on && bridge.lights.get("2").on);
	}

	/**
	 * A light's group and shortcut flag chosen in its settings are there after a restart, its
	 * shortcut shown once the bridge is polled, with no tap, and switching the light.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void settingsSavedInTheDialogComeBackAfterARestart() throws Exception {
		showBridge();
		icon("2").findViewWithTag("CLICKLIGHTSETTINGS").performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewWithTag("GROUP-3").performClick();
		checkBox(popup.getContentView()).performClick();
		popup.dismiss();
		Thread.sleep(1000);
		await("the settings are saved", () -> !SettingsLoader.loading);
		stopApp();
		AppState.discoveredList = null;
		startApp();
		await("the light is shown in its group, with its shortcut", () -> button("LIGHTGROUP-3") != null && button("SHORTCUT-00:17:88:01:00:00:00:02-0b") != null);
		List<String> shelf = (List<String>) AppState.discoveredList.get(Integer.parseInt(button("LIGHTGROUP-3").findViewWithTag("CLICKLIGHTSETTINGS").getContentDescription().toString()));
		assertEquals("Shelf", shelf.get(4));
		assertEquals("true", shelf.get(15));
		button("SHORTCUT-00:17:88:01:00:00:00:02-0b").findViewWithTag("D").performClick();
		await("switched on from its shortcut", () -> bridge.lights.get("2").on);
	}

	private static CheckBox checkBox(View view) {
		if (view instanceof CheckBox) {
			return (CheckBox) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CheckBox found = checkBox(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
