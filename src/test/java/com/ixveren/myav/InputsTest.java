/*
 * Drives the MyAV screen through ScreenTest's helpers: show adds a device and returns its row,
 * button finds a view by tag, and await polls a condition until it holds. Each test presses
 * buttons, then checks tile texts by view id or values in MyAV.deviceSettings. Together they cover
 * a receiver's input assignments and zones and a TV's HDMI choice.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import standins.HttpDeviceStandIn;

/** An AVR's inputs and zones, and a TV's HDMI input, set from the settings and remote screens. */
@RunWith(RobolectricTestRunner.class)
public class InputsTest extends ScreenTest {

	/**
	 * Passed to setEntry and also appended to the assign button's tag, so both must be the same
	 * string.
	 */
	private static final String SONY = "SONY@TV@1@HDMI 1!HDMI1;HDMI 2!HDMI2";

	private String text(int id) {
		TextView view = (TextView) activity.findViewById(id);
		// Null when the view is not on screen, so await conditions can call equals on the result
		// while the screen is being rebuilt.
		return view == null ? null : view.getText().toString();
	}

	@Test
	public void anIrDeviceAssignedToAnInputShowsOnItsTileAfterARestart() throws Exception {
		int avr = show("AVR-X2000", "AVR", null);
		activity.setEntry(SONY, false, true);
		activity.openMenu(avr, null);
		// DVD, BD, GAME and TV are the receiver's inputs 0 to 3.
		button("NOAVR-ASSIGN-1-" + SONY).performClick();
		button("AVHOME").performClick();
		// Tile 50201 is input 1; it shows the input's name, a line break and the assigned device.
		await("assigned", () -> "BD\nSONY TV".equals(text(50201)));
		// The restart proves the assignment was saved and read back, not only kept in memory.
		stopApp();
		startApp();
		await("read back at start", () -> "BD\nSONY TV".equals(text(50201)));
		activity.openMenu(avr, null);
		button("NOAVR-REASSIGN-3-1").performClick();
		button("TAB-" + avr).performClick();
		await("moved", () -> "TV\nSONY TV".equals(text(50203)) && "BD".equals(text(50201)));
	}

	@Test
	public void aZoneSwitchRebuildsTheZoneInputs() throws Exception {
		int avr = show("AVR-X2000", "AVR", null);
		assertEquals(4, ((LinearLayout) activity.findViewById(50045)).getChildCount());
		button("ZONE-2").performClick();
		assertNull(activity.findViewById(50045));
		await("zone 2", () -> "Zone 2".equals(text(50030)));
		button("ZONE-1").performClick();
		LinearLayout column = (LinearLayout) activity.findViewById(50045);
		assertEquals(4, column.getChildCount());
		assertEquals("GAME", ((TextView) column.getChildAt(2)).getText().toString());
		assertEquals("SIGAME", column.getChildAt(2).getTag());
		// After switching back, column 26 of the receiver's row holds "1".
		assertEquals("1", MyAV.deviceSettings[avr][26]);
	}

	@Test
	public void theHdmiChoiceSendsTheInputsCode() throws Exception {
		try (HttpDeviceStandIn philips = onPort(() -> new HttpDeviceStandIn(1925))) {
			int tv = show("55PFS6401", "TV", null);
			activity.openMenu(tv, null);
			button("HDMI-HDMI1").performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			await("the HDMI input's code", () -> philips.requests.contains("POST /1/input/key {\"key\":\"HDMI 1\"}"));
			assertEquals("HDMI1", MyAV.deviceSettings[tv][39]);
		}
	}

}
