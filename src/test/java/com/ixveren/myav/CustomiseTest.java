package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standins.IscpStandIn;
import standins.MakerServerStandIn;

/**
 * The user's own changes that stay after a restart (a settings switch, the device icons renamed
 * and moved), and the maker's server: its notices shown once, the diagnostics report sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomiseTest extends ScreenTest {

	/** Starts the app again as a new process would, with what it saved. */
	private void restart() throws Exception {
		stopApp();
		MyAV.shownAlerts.clear();
		startApp();
		await("the start ends", () -> AppState.stopFlag == 11);
	}

	/** Adds a saved device as discovery does and returns its row. */
	private int add(String model, String type) {
		activity.addUpnpDevice("127.0.0.1", model, type, null, "uuid-" + model, null, null, null, true, 0);
		int dev = 0;
		while (!model.equals(MyAV.deviceSettings[dev][1])) {
			dev++;
		}
		return dev;
	}

	/** The switch of the screen with that text. */
	private static Switch toggle(View view, String text) {
		if (view instanceof Switch && ((Switch) view).getText().toString().equals(text)) {
			return (Switch) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Switch found = toggle(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private Switch screenOnSwitch() {
		int dev = add("AVR-X1100W", "AVR");
		activity.showProduct(dev, 0);
		tapSettings();
		return toggle(activity.getWindow().getDecorView(), "Keep the screen on");
	}

	private boolean screenKeptOn() {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void keepScreenOnSwitchTakesEffectAndStays() throws Exception {
		await("the start ends", () -> AppState.stopFlag == 11);
		Switch keepOn = screenOnSwitch();
		assertTrue(!keepOn.isChecked() && !screenKeptOn());
		keepOn.performClick();
		await("screen kept on", this::screenKeptOn);

		restart();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("screen kept on after the restart", screenKeptOn());
		assertTrue(screenOnSwitch().isChecked());
	}

	/** Switches the device's setting of that text in its settings, then goes home. */
	private void switchOn(int dev, String text) {
		tapDeviceSettings(dev);
		toggle(activity.getWindow().getDecorView(), text).performClick();
		button("AVHOME").performClick();
	}

	@Test
	public void theVolumeSliderShowsTheVolumeAndADragSetsIt() throws Exception {
		try (IscpStandIn onkyo = onPort(() -> new IscpStandIn(60128))) {
			onkyo.power = "01";
			onkyo.volume = 27;
			int dev = add("TX-NR616", "AVR");
			activity.showProduct(dev, 0);
			await("the volume shown", () -> "27".equals(((TextView) activity.findViewById(50026)).getText().toString().trim()));
			switchOn(dev, "Volume slider");
			SeekBar slider = activity.findViewById(50018);
			await("the receiver's volume", () -> slider.getProgress() == 27);
			// A step a pixel: the thumb, where the volume is, held and dragged up, then down.
			slider.layout(0, 0, 100 + slider.getPaddingLeft() + slider.getPaddingRight(), 40);
			for (int[] fromTo : new int[][] { { 27, 36 }, { 36, 30 } }) {
				await("the slider at the receiver's volume", () -> slider.getProgress() == fromTo[0]);
				long now = SystemClock.uptimeMillis();
				for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, fromTo[0] }, { MotionEvent.ACTION_MOVE, fromTo[1] }, { MotionEvent.ACTION_UP, fromTo[1] } }) {
					slider.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], slider.getPaddingLeft() + move[1], 20, 0));
				}
				await("the receiver at the volume dragged to", () -> onkyo.volume == fromTo[1]);
			}
			assertTrue("set by its own keys", onkyo.commands.contains("MVLUP") && onkyo.commands.contains("MVLDOWN"));
		}
	}

	@Test
	public void theNetworkStandbySwitchSendsItsRows() throws Exception {
		try (IscpStandIn onkyo = onPort(() -> new IscpStandIn(60128))) {
			int dev = add("TX-NR616", "AVR");
			assertNull("no page button", button("NETWORKSTANDBYON"));
			switchOn(dev, "Network standby");
			await("on", () -> onkyo.commands.contains("NSB01"));
		}
	}

	@Test
	public void forceWifiTurnsWifiOnAtEveryStart() throws Exception {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		MyAV.wifiPromptCount = 0;
		tapSettings();
		toggle(activity.getWindow().getDecorView(), "Force Wi-Fi").performClick();
		// The start turns Wi-Fi on by itself twice a run; Force Wi-Fi does it at the third too.
		for (int start = 0; start < 3; start++) {
			wifi.setWifiEnabled(false);
			restart();
		}
		assertTrue(wifi.isWifiEnabled());
		await("waiting for Wi-Fi", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("!!!WAITING FOR WI-FI"));
	}

	/** A drag event of the plain-text drag that a long press starts. */
	private static DragEvent drag(int action) {
		ClipData data = ClipData.newPlainText("", "");
		return DragEvent.obtain(action, 1, 1, 0, 0, 0, null, data.getDescription(), data, null, null, false);
	}

	/** Drags the device's icon, by a long press on its tab, onto the view: the drag starts, every view is told, the drop comes. */
	private void dragOnto(int dev, View target, boolean hover) {
		button("TAB-" + dev).performLongClick();
		activity.getWindow().getDecorView().dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED));
		if (hover) {
			target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION));
		}
		target.dispatchDragEvent(drag(DragEvent.ACTION_DROP));
		activity.getWindow().getDecorView().dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED));
	}

	private String tabTexts() {
		StringBuilder texts = new StringBuilder();
		LinearLayout icons = (LinearLayout) activity.findViewById(50042);
		for (int i = 0; i < icons.getChildCount(); i++) {
			texts.append(((TextView) ((ViewGroup) ((ViewGroup) icons.getChildAt(i)).getChildAt(0)).getChildAt(0)).getText()).append(";");
		}
		return texts.toString();
	}

	@Test
	public void deviceIconRenamedAndMovedStays() throws Exception {
		int sony = add("KDL-55W805B", "TV");
		int onkyo = add("TX-NR509", "AVR");
		activity.showProduct(sony, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SONY TV;ONKYO AVR;", tabTexts());

		// The Onkyo's icon dragged onto the Sony's: it moves to the front.
		dragOnto(onkyo, activity.findViewById(50300 + sony), false);
		assertEquals("ONKYO AVR;SONY TV;", tabTexts());

		// Dragged onto the rename panel, then renamed in the dialog.
		dragOnto(onkyo, activity.findViewById(50041), true);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Amp");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Amp;SONY TV;", tabTexts());

		restart();
		assertEquals("Amp;SONY TV;", tabTexts());
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void noticeFromTheMakerShowsOnce() throws Exception {
		try (MakerServerStandIn maker = new MakerServerStandIn().start()) {
			maker.notices.add("New in MyAV%@0%@<b>Zones</b> can now be renamed.%@%@0.4%@0.8%@230%@#FFFFFF");
			restart();
			await("notice shown", () -> latestPopup() != null && latestPopup().isShowing());
			PopupWindow notice = latestPopup();
			View ok = notice.getContentView().findViewWithTag("ALERTCANCELNew in MyAV");
			ok.performClick();
			assertTrue(!notice.isShowing() && !activity.alertShowing);

			restart();
			await("notices asked for again", () -> maker.noticeRequests.size() >= 2);
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("not shown again", latestPopup() == notice);
		}
	}

	@Test
	public void diagnosticsReportReachesTheMaker() throws Exception {
		try (MakerServerStandIn maker = new MakerServerStandIn().start()) {
			add("55PFS6401", "TV");
			restart();
			// The report leaves twelve seconds after the start.
			Map<String, String> report = null;
			for (int i = 0; i < 200 && report == null; i++) {
				Thread.sleep(100);
				for (Map<String, String> r : maker.reports) {
					if (r.get("upnpdevicelist") != null && r.get("upnpdevicelist").endsWith("TABS:PHILIPS TV;")) {
						report = r;
					}
				}
			}
			assertTrue("no report", report != null);
			assertEquals(MyAV.appName, report.get("appname"));
			assertEquals("" + MyAV.androidId, report.get("androidid"));
		}
	}
}
