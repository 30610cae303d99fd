/*
 * Tests pairing TVs from the remote screen in two ways. A SonyTvStandIn on PORT asks for a PIN,
 * which is typed into the app's input 60001. A CodeTvStandIn on 52381 shows a code, which is typed
 * into an AlertDialog. Each successful test restarts the app and checks that the saved AUTHCOOKIE
 * is used again without a second PIN or code. The failing tests check that a wrong PIN or an empty
 * code saves nothing. forgetPairing clears the cookie and the MyAV pairing state after each test.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standins.CodeTvStandIn;
import standins.SonyTvStandIn;

/** Pairing with TVs from the remote screen: the TV's PIN typed into the app's own prompt. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest extends ScreenTest {

	private static final int PORT = 52380;
	private static final String MAC = "00:11:22:33:44:8A";

	@After
	public void forgetPairing() {
		activity.saveSetting("AUTHCOOKIE", MAC, null);
		MyAV.pinState = 0;
		MyAV.pinCode = null;
		MyAV.entries = new String[20][200][20];
		AppState.channelBuffers = new StringBuilder[20];
		MyAV.authCodeTries = 0;
		MyAV.authDialogState = 0;
	}

	/** The Sony TV as discovery adds it, at the stand-in's address, shown on the remote screen. */
	private int showSony() {
		// The address includes PORT so that the app reaches the TV on that port.
		activity.addUpnpDevice("127.0.0.1:" + PORT, "KDL-55W805B", "TV", null, "uuid-sony", null, MAC, null, false, 0);
		int dev = 0;
		while (!"KDL-55W805B".equals(MyAV.deviceSettings[dev][1])) {
			dev++;
		}
		activity.showProduct(dev, 0);
		return dev;
	}

	/** Types the PIN into the prompt the app shows once the TV asks for one, and presses OK. */
	private void enterPin(SonyTvStandIn tv, boolean right) throws Exception {
		await("PIN prompt", () -> tv.pin != null && activity.findViewById(60001) != null);
		// A wrong PIN is 1111 when the TV's PIN is 0000, otherwise 0000, so it never matches.
		String pin = right ? tv.pin : tv.pin.equals("0000") ? "1111" : "0000";
		((EditText) activity.findViewById(60001)).setText(pin);
		activity.findViewById(50010).findViewWithTag("PIN").performClick();
	}

	@Test
	public void aSonyTvPairsByItsPinAndTheCookieIsKeptAcrossARestart() throws Exception {
		try (SonyTvStandIn tv = new SonyTvStandIn(PORT)) {
			int dev = showSony();
			enterPin(tv, true);
			await("cookie saved", () -> activity.getSetting("AUTHCOOKIE", MAC) != null);
			// Column 38 of the device row holds the cookie the TV gave.
			assertEquals(tv.cookie, MyAV.deviceSettings[dev][38]);
			button("VOLUP").performClick();
			await("key taken with the cookie", () -> tv.codes.contains("AAAAAQAAAAEAAAASAw=="));

			stopApp();
			startApp();
			showSony();
			button("MUTE").performClick();
			await("key taken after the restart", () -> tv.codes.contains("AAAAAQAAAAEAAAAUAw=="));
			// A count of 1 shows the restart reused the saved cookie and did not pair again.
			assertEquals("no second PIN", 1, tv.pinsShown);
			assertNull(activity.findViewById(60001));
		}
	}

	@Test
	public void aWrongPinShowsFailureAndLeavesTheTvUnpaired() throws Exception {
		try (SonyTvStandIn tv = new SonyTvStandIn(PORT)) {
			int dev = showSony();
			enterPin(tv, false);
			await("told", () -> "Not paired with the KDL-55W805B".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(tv.cookie);
			assertNull(MyAV.deviceSettings[dev][38]);
			assertNull(activity.getSetting("AUTHCOOKIE", MAC));
			button("VOLUP").performClick();
			// Without a cookie, the TV refuses the key once and accepts no codes.
			await("key refused without a cookie", () -> tv.refused == 1);
			assertTrue(tv.codes.isEmpty());
		}
	}

	/** The code TV's prompt, once the app has had the TV show its code. */
	private AlertDialog codePrompt(CodeTvStandIn tv) throws Exception {
		// Waits until the TV has a code and the latest AlertDialog is showing, then returns that
		// dialog.
		await("code prompt", () -> tv.code != null && ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aTvPairsByTheCodeItShowsAndTheCodeIsKeptAcrossARestart() throws Exception {
		try (CodeTvStandIn tv = new CodeTvStandIn(52381)) {
			show("CODEPAIR-TV", "TV", MAC);
			AlertDialog prompt = codePrompt(tv);
			EditText input = (EditText) shadowOf(prompt).getView();
			input.setText(tv.code);
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await("code taken", () -> tv.accepted.contains(tv.code));
			assertEquals(tv.code, activity.getSetting("AUTHCOOKIE", MAC));

			stopApp();
			startApp();
			int before = tv.lines.size();
			show("CODEPAIR-TV", "TV", MAC);
			// Only lines sent after the restart count, so the AUTH line must come from the saved
			// code.
			await("code sent after the restart", () -> tv.lines.subList(before, tv.lines.size()).contains("AUTH " + tv.code));
			assertEquals("no second code", 1, tv.codesShown);
		}
	}

	private static boolean codePromptShown(AlertDialog earlier) {
		// True only for a dialog newer than the one given that is also showing.
		return ShadowAlertDialog.getLatestAlertDialog() != earlier && ShadowAlertDialog.getLatestAlertDialog().isShowing();
	}

	@Test
	public void anEmptyCodeStoresNothingAndTheTvIsAskedAgain() throws Exception {
		try (CodeTvStandIn tv = new CodeTvStandIn(52381)) {
			show("CODEPAIR-TV", "TV", MAC);
			AlertDialog prompt = codePrompt(tv);
			// OK is pressed with the input left empty.
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertNull(activity.getSetting("AUTHCOOKIE", MAC));
			// Polling goes on, so the TV is asked for its code again.
			await("asked again", () -> tv.codesShown == 2 && codePromptShown(prompt));
			assertTrue(tv.accepted.isEmpty());
		}
	}
}
