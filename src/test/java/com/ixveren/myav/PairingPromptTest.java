/*
 * Tests the pairing prompt shown for a PINPAIR-AVR device through a PinDeviceStandIn on port
 * 52391. The prompt polls the device and shows its status under the message. A wrong PIN leaves
 * the device unpaired and no key saved. The right PIN saves the device key as the AUTHCOOKIE
 * setting and in the device row, and the status then turns to "Paired ".
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.PinDeviceStandIn;

/** The pairing prompt of a device with a pairing start entry: it polls until the typed PIN pairs it. */
@RunWith(RobolectricTestRunner.class)
public class PairingPromptTest extends ScreenTest {

	private static final String MAC = "00:11:22:33:44:8C";

	@After
	public void forgetPairing() {
		activity.saveSetting("AUTHCOOKIE", MAC, null);
		// Resets the popup count, so that the next test's prompt starts from zero.
		MyAV.popupCount = 0;
	}

	/** The prompt's status line (under its message). */
	private String status() {
		ViewGroup prompt = activity.findViewById(50010);
		// The status is child 1 of prompt 50010. It is null while no prompt is shown.
		return prompt == null ? null : ((TextView) prompt.getChildAt(1)).getText().toString();
	}

	private void enterPin(String pin) {
		EditText input = activity.findViewById(60001);
		input.setText(pin);
		// The OK button beside the input (tagged "PIN" as the input is).
		((ViewGroup) input.getParent().getParent()).getChildAt(1).findViewWithTag("PIN").performClick();
	}

	@Test
	public void thePromptPollsUntilTheTypedPinPairsTheDeviceAndAWrongPinLeavesItUnpaired() throws Exception {
		try (PinDeviceStandIn avr = new PinDeviceStandIn(52391)) {
			int dev = show("PINPAIR-AVR", "AVR", MAC);
			await("prompt polling", () -> avr.pin != null && status() != null && status().startsWith("Not authorised"));
			// Any PIN other than the device's will do: 1111 when the device's PIN is 0000,
			// otherwise 0000.
			String wrong = avr.pin.equals("0000") ? "1111" : "0000";
			enterPin(wrong);
			await("wrong PIN sent", () -> avr.lines.contains(wrong));
			// Gives the app 1.5 s of real time to act on the wrong PIN, so the checks that nothing
			// was stored are meaningful.
			Thread.sleep(1500);
			assertNull(avr.key);
			assertNull(MyAV.deviceSettings[dev][38]);
			assertTrue(status().startsWith("Not authorised"));

			enterPin(avr.pin);
			// The key must reach both the saved setting and column 38 of the device row.
			await("paired", () -> avr.key != null && avr.key.equals(activity.getSetting("AUTHCOOKIE", MAC)));
			assertEquals(avr.key, MyAV.deviceSettings[dev][38]);
			await("shown paired", () -> "Paired ".equals(status()));
		}
	}
}
