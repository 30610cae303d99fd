/*
 * Drives the settings screens as a user would, finding views by tag through ScreenTest's button
 * and by content description through a depth-first search of the screen. One test adds an IR code
 * set, checks that its test key reaches the GlobalCacheStandIn as a sendir line, then starts a new
 * activity on emptied tables and finds the tab and its Power key there. The other gives a network
 * model an address nothing answers on and checks that no device is stored.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixveren.myav_pioneer_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standins.GlobalCacheStandIn;

/**
 * Adding devices by hand from the settings screen: an IR device by type, make and code set, and
 * a network device by its address.
 */
@RunWith(RobolectricTestRunner.class)
public class AddByHandTest extends ScreenTest {

	/** The view of the screen shown whose content description is that. */
	private View described(String description) {
		return find(activity.findViewById(R.id.main), description);
	}

	/**
	 * Depth-first and in child order: the view itself is tested before its children, the first
	 * match wins, and null comes back when none matches.
	 */
	private static View find(View view, String description) {
		if (description.equals(view.getContentDescription())) {
			return view;
		}
		// The instanceof test in the loop's condition lets a view with no children end the loop at
		// once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), description);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void anIrDeviceAddedByCodeSetAfterATestKeyShowsAsATabAfterARestart() throws Exception {
		try (GlobalCacheStandIn itach = new GlobalCacheStandIn("000C1E024239", "iTachIP2IR")) {
			// TAB-0 appearing shows the blaster was found and added on its own as the first
			// device.
			await("the blaster found and added", () -> button("TAB-0") != null);
			tapSettings();
			button("MANIR").performClick();
			button("TV").performClick();
			await("the makes of TVs", () -> described("MAKESELECTED%%SONY") != null);
			described("MAKESELECTED%%SONY").performClick();
			await("the code set's add button", () -> button("APPLIST") != null);
			// The set's Power key, sent as the device's key is once added.
			button("NOAVR-IRTEST>>IR--1--0--IR--38000--1--342,171,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,1520").performClick();
			// The tag's frequency and pulse list must arrive unchanged in a sendir line for 1:3
			// with id 999.
			await("the test key at the blaster", () -> itach.codes.contains(
					"sendir,1:3,999,38000,1,1,342,171,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,1520"));
		}
		button("APPLIST").performClick();
		button("MENUBACK").performClick();
		button("AVHOME").performClick();
		// The blaster is the first tab.
		assertEquals("SONY TV", ((TextView) button("TAB-1")).getText().toString());

		// Empty tables and these values, so what the new activity shows must come from its own
		// start rather than from this run's state.
		MyAV.deviceSettings = new String[20][60];
		MyAV.buttons = new String[20][20][400];
		MyAV.currentDevice = 999;
		MyAV.installedVersion = 0;
		@SuppressWarnings("unchecked")
		ActivityController<MyAV>[] holder = new ActivityController[1];
		activity = RemoteScreenTest.start(holder);
		button("TAB-1").performClick();
		// The tab's key, labelled Power, shows the code set's keys were kept with the device.
		assertEquals("Power", ((TextView) button("POWER")).getText().toString());
	}

	@Test
	public void aNetworkDeviceFoundBySearchThatDoesNotAnswerIsNotAdded() throws Exception {
		tapSettings();
		button("MANIP").performClick();
		button("AVR").performClick();
		await("the makes of AVRs", () -> described("MAKESELECTED%%ONKYO") != null);
		described("MAKESELECTED%%ONKYO").performClick();
		await("the models of the make", () -> described("MODELSELECTED%%TX-NR509") != null);
		((EditText) activity.findViewById(60007)).setText("TX-NR6");
		await("the models found by the search", () -> described("MODELSELECTED%%TX-NR509") == null && described("MODELSELECTED%%TX-NR616") != null);
		described("MODELSELECTED%%TX-NR616").performClick();
		String[] address = { "127", "0", "0", "9" };
		for (int i = 0; i < 4; i++) {
			((EditText) activity.findViewById(60001 + i)).setText(address[i]);
		}
		described("CONNECT%%ONKYO%%TX-NR616").performClick();
		TextView status = (TextView) activity.findViewById(60009);
		await("the address found dead", () -> status.getText().toString().contains("appears to be dead"));
		// Slot 0 has nothing in column 2, so the device that did not answer was not stored.
		assertNull(MyAV.deviceSettings[0][2]);
	}
}
