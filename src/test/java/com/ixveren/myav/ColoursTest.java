package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A colour chosen in a device's settings (BUTTONCOLOUR, BACKGROUNDCOLOUR) shows on its remote
 * screen and again after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class ColoursTest extends ScreenTest {

	/** Adds a saved TV, opens its settings from its remote screen and picks colour for option. */
	private void choose(String option, String colour) {
		choose("SONY@TV@1@", 0, option, colour);
	}

	private void choose(String set, int dev, String option, String colour) {
		activity.setEntry(set, false, true);
		activity.showProduct(dev, 0);
		tapDeviceSettings(dev);
		button(option).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewWithTag(colour).performClick();
		assertFalse(popup.isShowing());
	}

	@After
	public void giveBack() {
		AppState.pendingMessage = null;
		MyAV.popupCount = 0;
	}

	private void restart() throws Exception {
		stopApp();
		startApp();
		activity.showProduct(0, 0);
	}

	/** The colour filter on a button's background, which is a ripple over the button's shape. */
	private static ColorFilter filterOf(View button) {
		return ((LayerDrawable) button.getBackground()).getDrawable(0).getColorFilter();
	}

	@Test
	public void chosenButtonColourColoursTheButtonsAndStays() throws Exception {
		choose("BUTTONCOLOUR", "#FF0000");
		PorterDuffColorFilter red = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		assertEquals(red, filterOf(button("POWER")));
		restart();
		assertEquals(red, filterOf(button("POWER")));
	}

	/** SONY@TV@1 is inside SONY@TV@12: each keeps its own colour. */
	@Test
	public void aDeviceWhoseKeyHoldsAnothersKeepsItsOwnColour() throws Exception {
		choose("SONY@TV@12@", 0, "BUTTONCOLOUR", "#00C000");
		choose("SONY@TV@1@", 1, "BUTTONCOLOUR", "#FF0000");
		assertEquals("#00C000%@SONY@TV@12----#FF0000%@SONY@TV@1", activity.getSharedPreferences("UserInfo", 0).getString("BUTCOL", ""));
		restart();
		activity.showProduct(1, 0);
		assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), filterOf(button("POWER")));
	}

	@Test
	public void chosenBackgroundColourStays() throws Exception {
		choose("BACKGROUNDCOLOUR", "#1AB4F4");
		assertEquals(0xFF1AB4F4, ((ColorDrawable) activity.findViewById(50109).getBackground()).getColor());
		restart();
		assertEquals(0xFF1AB4F4, ((ColorDrawable) activity.findViewById(50109).getBackground()).getColor());
	}
}
