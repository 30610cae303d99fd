package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standins.HttpDeviceStandIn;
import standins.TelnetStandIn;

/**
 * The remote screen's other ways to send: a held button's look and an IR device's held button,
 * keys typed on the soft keyboard, and a macro step's own delay.
 */
@RunWith(RobolectricTestRunner.class)
public class HeldAndTypedKeysTest extends ScreenTest {

	/** Gives back the flags the test changed. */
	@After
	public void giveBack() {
		AppState.debugEnabled = false;
		MyAV.learnButton = null;
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
	}

	@Test
	public void aHeldButtonLooksPressedUntilReleased() throws Exception {
		try (TelnetStandIn denon = new TelnetStandIn(23)) {
			show("AVR-X1100W", "AVR", null);
			View volume = button("VOLUP");
			touch(volume, MotionEvent.ACTION_DOWN);
			await("pressed", () -> volume.getAlpha() == 0.5f);
			touch(volume, MotionEvent.ACTION_UP);
			await("released", () -> volume.getAlpha() == 1f);
		}
	}

	@Test
	public void keysTypedOnTheSoftKeyboardArriveInOrder() throws Exception {
		try (HttpDeviceStandIn philips = new HttpDeviceStandIn(1925)) {
			show("55PFS6401", "TV", null);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
			await("one key", () -> philips.requests.size() == 1);
			// A word the keyboard sends at once; x has no key on this TV.
			activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "x05", KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
			await("keys", () -> philips.requests.size() == 3);
			assertEquals(Arrays.asList("POST /1/input/key {\"key\":\"Digit1\"}", "POST /1/input/key {\"key\":\"Digit0\"}",
					"POST /1/input/key {\"key\":\"Digit5\"}"), philips.requests);
		}
	}

	@Test
	public void aMacroStepWaitsItsButtonsDelay() throws Exception {
		try (TelnetStandIn denon = new TelnetStandIn(23)) {
			int dev = show("AVR-X1100W", "AVR", null);
			// Off (slot 1) is sent 1.5 s after its step.
			MyAV.buttons[dev][4][1] = "1500";
			long pressed = System.currentTimeMillis();
			button("ALLPOWER=PWOFF=null=50").performClick();
			await("off", () -> denon.lines.contains("PWSTANDBY"));
			assertTrue(System.currentTimeMillis() - pressed >= 1500);
		}
	}
}
