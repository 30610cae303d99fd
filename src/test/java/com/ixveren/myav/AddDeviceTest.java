package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixveren.myav_pioneer_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import standins.IscpStandIn;

/**
 * Adding devices by hand: a network device by its address, the model list's type filter and
 * search, an IR code set without keys.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest extends ScreenTest {

	/** The view of the screen shown whose content description is that. */
	private View described(String description) {
		return find(activity.findViewById(R.id.main), view -> description.equals(view.getContentDescription()));
	}

	/**
	 * Depth-first and in child order: the view itself is tested first, the first match wins, and
	 * null means none matched.
	 */
	private static View find(View view, Predicate<View> wanted) {
		if (wanted.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), wanted);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aDeviceAddedByItsAddressShowsAsATabWhoseButtonsReachIt() throws Exception {
		// The IscpStandIn listens on 60128 and records the commands it receives, which the last
		// wait reads.
		try (IscpStandIn onkyo = new IscpStandIn(60128)) {
			tapSettings();
			button("MANIP").performClick();
			button("AVR").performClick();
			await("the makes of AVRs", () -> described("MAKESELECTED%%ONKYO") != null);
			described("MAKESELECTED%%ONKYO").performClick();
			await("the models of the make", () -> described("MODELSELECTED%%TX-NR616") != null);
			described("MODELSELECTED%%TX-NR616").performClick();
			String[] address = { "127", "0", "0", "1" };
			for (int i = 0; i < 4; i++) {
				((EditText) activity.findViewById(60001 + i)).setText(address[i]);
			}
			described("CONNECT%%ONKYO%%TX-NR616").performClick();
			// slot returns 20 until a row holds the model, so this waits for the add to finish.
			await("the device added", () -> slot("TX-NR616") < 20);
			int dev = slot("TX-NR616");
			// The four boxes' digits must end up in column 3 joined by dots.
			await("its address", () -> "127.0.0.1".equals(MyAV.deviceSettings[dev][3]));
			await("its tab", () -> button("TAB-" + dev) != null);
			button("TAB-" + dev).performClick();
			button("PWON").performClick();
			// The PWON key reaches the device as the command PWR01.
			await("the command at the device", () -> onkyo.commands.contains("PWR01"));
		}
	}

	/** The models of HUMAX among the set-top boxes, listed. */
	private void showHumaxBoxes() throws Exception {
		tapSettings();
		button("MANIP").performClick();
		button("HDR,CABLE,SAT").performClick();
		await("the makes of set-top boxes", () -> described("MAKESELECTED%%HUMAX") != null);
		described("MAKESELECTED%%HUMAX").performClick();
		await("the models of both types", () -> described("MODELSELECTED%%HDR-FOX T2") != null && described("MODELSELECTED%%HB-1100S") != null);
	}

	/** The row of the device table of that model (column 1), or 20 when there is none. */
	private static int slot(String model) {
		int dev = 0;
		while (dev < 20 && !model.equals(MyAV.deviceSettings[dev][1])) {
			dev++;
		}
		return dev;
	}

	/** The model list shown, in the container 50055. */
	private View modelList() {
		return ((ViewGroup) activity.findViewById(50055)).getChildAt(0);
	}

	/** Clicks the view, or types the text in the search box, and waits for the new model list. */
	private void reload(View click, String search) throws Exception {
		View shown = modelList();
		if (click != null) {
			click.performClick();
		} else {
			((EditText) activity.findViewById(60007)).setText(search);
		}
		await("a new model list", () -> modelList() != shown && modelList() instanceof LinearLayout);
	}

	@Test
	public void backOnTheModelListGoesBackToTheAddScreens() throws Exception {
		showHumaxBoxes();
		// Down then up, as a real press of Back sends them.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		}
		// The activity stays open, the model screen 50054 is gone, and the add screens with MANIR
		// are back.
		assertFalse(activity.isFinishing());
		assertNull(activity.findViewById(50054));
		assertNotNull(button("MANIR"));
	}

	@Test
	public void theTypeFilterNarrowsTheModelsToItsType() throws Exception {
		showHumaxBoxes();
		// The SAT filter drops HDR-FOX T2 and keeps HB-1100S.
		reload(button("SAT"), null);
		assertNull(described("MODELSELECTED%%HDR-FOX T2"));
		assertNotNull(described("MODELSELECTED%%HB-1100S"));
		// A search keeps the filter, and All (the last filter) shows every type again.
		reload(null, "H");
		assertNull(described("MODELSELECTED%%HDR-FOX T2"));
		assertNotNull(described("MODELSELECTED%%HB-1100S"));
		// The filter buttons share a parent, and its last child is All.
		ViewGroup filters = (ViewGroup) button("SAT").getParent();
		reload(filters.getChildAt(filters.getChildCount() - 1), null);
		assertNotNull(described("MODELSELECTED%%HDR-FOX T2"));
		assertNotNull(described("MODELSELECTED%%HB-1100S"));
	}

	@Test
	public void aSearchThatFindsNothingListsNoModels() throws Exception {
		showHumaxBoxes();
		// XYZ matches neither model, so neither is shown.
		reload(null, "XYZ");
		assertNull(described("MODELSELECTED%%HDR-FOX T2"));
		assertNull(described("MODELSELECTED%%HB-1100S"));
	}

	@Test
	public void aCodeSetWithoutKeysOffersNoTestButtonsAndAddsAnEmptyTab() throws Exception {
		tapSettings();
		button("MANIR").performClick();
		button("TV").performClick();
		await("the makes of TVs", () -> described("MAKESELECTED%%PANASONIC") != null);
		described("MAKESELECTED%%PANASONIC").performClick();
		await("the code set's add button", () -> button("APPLIST") != null);
		// Concatenating with "" turns a missing tag into the text null, so untagged views never
		// match and no null check is needed.
		assertNull("no key to test", find(activity.findViewById(R.id.main), view -> ("" + view.getTag()).startsWith("NOAVR-IRTEST")));
		button("APPLIST").performClick();
		button("MENUBACK").performClick();
		button("AVHOME").performClick();
		// A code set's row holds its make, type and set number joined by @ in column 1.
		int dev = slot("PANASONIC@TV@1");
		assertEquals("PANASONIC TV", ((TextView) button("TAB-" + dev)).getText().toString());
		// No key was stored for the new device.
		assertNull(MyAV.buttons[dev][2][0]);
	}
}
