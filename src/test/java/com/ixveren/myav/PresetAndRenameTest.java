package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import standins.IscpStandIn;

/** An AVR's volume pair switched from its settings, and an input renamed from its tile's options. */
@RunWith(RobolectricTestRunner.class)
public class PresetAndRenameTest extends ScreenTest {

	@After
	public void giveBack() {
		MyAV.volumeState = new String[] { null, null, "0" };
		MyAV.entries = new String[20][200][20];
		AppState.channelBuffers = new StringBuilder[20];
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theVolumePresetChangesTheShownVolumeAndStays() throws Exception {
		try (IscpStandIn onkyo = onPort(() -> new IscpStandIn(60128))) {
			onkyo.volume = 40;
			activity.addUpnpDevice("127.0.0.1", "TX-NR616", "AVR", null, "uuid-avr", null, null, null, true, 0);
			activity.showProduct(0, 0);
			await("volume", () -> text(50026).equals("40"));
			activity.openMenu(0, null);
			button("VOLCHANGE-0").performClick();
			// The pair swaps, and its new first value is added to the volume the receiver reports.
			assertEquals("-82,0", activity.getSetting("VOLCHANGE", "TX-NR616"));
			assertEquals("0", ((TextView) button("VOLCHANGE-0")).getText().toString());
			button("AVHOME").performClick();
			onkyo.volume = 41;
			await("volume with the offset", () -> text(50026).equals("-41"));

			// A new process: the offset as the class starts with it.
			stopApp();
			MyAV.volumeState = new String[] { null, null, "0" };
			startApp();
			await("still with the offset", () -> activity.findViewById(50026) != null && text(50026).equals("-41"));
		}
	}

	/** Holds the input tile down and renames the input in the dialog, with OK or Cancel. */
	private void rename(int tile, String name, int which) {
		activity.findViewById(tile).performLongClick();
		Dialog options = MyAV.popupDialog;
		options.getWindow().getDecorView().findViewWithTag("RENAME-" + (tile - 50200)).performClick();
		assertTrue("options closed", !options.isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anInputRenamedFromItsTile() throws Exception {
		int avr = show("AVR-X2000", "AVR", null);
		await("input tiles", () -> activity.findViewById(50201) != null);
		rename(50201, "Blu-ray", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Blu-ray", text(50201));
		rename(50201, "Disc", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Blu-ray", text(50201));
		// The remote screen drawn again keeps it.
		button("TAB-" + avr).performClick();
		assertEquals("Blu-ray", text(50201));
	}
}
