package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

	@Before
	public void startBridge() throws Exception {
		bridge = onPort(() -> new HueBridgeStandIn(HueBridgeStandIn.PORT));
		bridge.add("1", "Lamp", true, 200, 10000, 200);
		bridge.add("2", "Shelf", false, 100, 0, 0);
	}

	@After
	public void stopBridge() {
		bridge.close();
		AppState.discoveredList = null;
	}

	/** Adds the bridge as discovery does, paired as user "myav", and shows its lights. */
	private void showBridge() throws Exception {
		activity.addUpnpDevice("127.0.0.1", "BSB002", "!LIGHTS", null, "uuid-bridge", null, null, null, false, 0);
		dev = 0;
		while (!"BSB002".equals(MyAV.deviceSettings[dev][1])) {
			dev++;
		}
		MyAV.deviceSettings[dev][4] = ":" + HueBridgeStandIn.PORT;
		MyAV.deviceSettings[dev][38] = "myav";
		activity.showProduct(dev, 0);
		await("the bridge's lights are shown", () -> icon("1") != null);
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

	/** A light that has reported no level starts from 50 and is switched on first. */
	@Test
	public void lightWithNoLevelStartsAtFifty() throws Exception {
		bridge.lights.get("2").bri = -1;
		showBridge();
		await("the shelf light is shown", () -> icon("2") != null);
		View up = icon("2").findViewWithTag("SLIDERUP");
		touch(up, MotionEvent.ACTION_DOWN);
		idleFor(0);
		touch(up, MotionEvent.ACTION_UP);
		await("the shelf light is on at 50", () -> bridge.lights.get("2").on && bridge.lights.get("2").bri == 50);
	}

	/** Both lights of a group follow its first light: with it on, a tap switches both off. */
	@SuppressWarnings("unchecked")
	@Test
	public void groupWithOneLightOffSwitchesTogether() throws Exception {
		showBridge();
		for (Object row : AppState.discoveredList) {
			((List<String>) row).set(14, "1");
		}
		activity.showLights(dev);
		button("LIGHTGROUP-1").findViewWithTag("D").performClick();
		await("both lights are off", () -> !bridge.lights.get("1").on && !bridge.lights.get("2").on);
		button("LIGHTGROUP-1").findViewWithTag("D").performClick();
		await("both lights are on", () -> bridge.lights.get("1").on && bridge.lights.get("2").on);
	}

	/** A light's group and shortcut flag chosen in its settings are there after a restart. */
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
		showBridge();
		await("the light is shown in its group", () -> button("LIGHTGROUP-3") != null);
		List<String> shelf = (List<String>) AppState.discoveredList.get(Integer.parseInt(button("LIGHTGROUP-3").findViewWithTag("CLICKLIGHTSETTINGS").getContentDescription().toString()));
		assertEquals("Shelf", shelf.get(4));
		assertEquals("true", shelf.get(15));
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
