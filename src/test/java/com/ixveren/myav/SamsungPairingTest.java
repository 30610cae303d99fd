/*
 * Tests pairing a TV by its PIN, with a TV served locally on port 8000. connect adds the TV with a
 * fixed MAC and presses VOLUP; that first key opens the connection, and the TV then shows a PIN.
 * enterPin waits for both the TV's PIN and the app's pad (view 60001), types a PIN and presses the
 * pad's PIN button. A right PIN must leave the session in deviceSettings[dev][38] and in the
 * AUTHCOOKIE setting for the MAC, so that after stopApp and startApp the TV connects with no
 * second PIN. A wrong PIN must leave both unset. forgetPairing clears the saved setting, the
 * clients and the static pairing state, since statics outlive each test.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standins.SamsungTvStandIn;

/** Pairing with a Samsung 2014-16 TV from the remote screen: its PIN typed into the app's PIN pad. */
@RunWith(RobolectricTestRunner.class)
public class SamsungPairingTest extends ScreenTest {

	/**
	 * The key under which the pairing is saved and cleared.
	 */
	private static final String MAC = "00:11:22:33:44:8B";

	@After
	public void forgetPairing() {
		activity.saveSetting("AUTHCOOKIE", MAC, null);
		for (int dev = 0; dev < 20; dev++) {
			if (ConnectionState.clients[dev] != null) {
				ConnectionState.clients[dev].disconnect();
				ConnectionState.clients[dev] = null;
			}
		}
		MyAV.pinState = 0;
		MyAV.pinCode = null;
		AppState.lastSessionId = null;
		AppState.lastDeviceId = null;
		AppState.securePairingApi = null;
		AppState.channelBuffers = new StringBuilder[20];
	}

	/** The TV on the remote screen; its first key opens the connection, and so the pairing. */
	private int connect() {
		int dev = show("UE40H6400", "TV", MAC);
		button("VOLUP").performClick();
		return dev;
	}

	/** Types the PIN into the pad the app shows once the TV shows one, and presses OK. */
	private void enterPin(SamsungTvStandIn tv, boolean right) throws Exception {
		await("PIN pad", () -> tv.pin != null && activity.findViewById(60001) != null);
		// A wrong PIN always differs from the shown one: a shown "0000" becomes "1111", and any
		// other PIN becomes "0000".
		String pin = right ? tv.pin : tv.pin.equals("0000") ? "1111" : "0000";
		((EditText) activity.findViewById(60001)).setText(pin);
		activity.findViewById(50010).findViewWithTag("PIN").performClick();
	}

	@Test
	public void aSamsungTvPairsByItsPinAndTheSessionIsKeptAcrossARestart() throws Exception {
		try (SamsungTvStandIn tv = new SamsungTvStandIn(8000)) {
			int dev = connect();
			enterPin(tv, true);
			await("connected on the paired session", () -> ConnectionState.connected[dev]);
			assertEquals(MyAV.deviceSettings[dev][38], activity.getSetting("AUTHCOOKIE", MAC));
			button("VOLUP").performClick();
			await("key taken", () -> tv.commands.contains("KEY_VOLUP"));
			// The answer shows up in the channel buffer only once it has been read with the paired
			// session key.
			await("the TV's answer read with the session key",
					() -> AppState.channelBuffers[dev] != null && AppState.channelBuffers[dev].toString().contains("OK KEY_VOLUP"));

			stopApp();
			startApp();
			int again = connect();
			await("connected after the restart", () -> ConnectionState.connected[again]);
			button("MUTE").performClick();
			await("key taken after the restart", () -> tv.commands.contains("KEY_MUTE"));
			// pinsShown still at 1 proves that the saved session was used after the restart.
			assertEquals("no second PIN", 1, tv.pinsShown);
			assertEquals(0, tv.refused);
		}
	}

	@Test
	public void aWrongPinShowsFailureAndLeavesTheTvUnpaired() throws Exception {
		try (SamsungTvStandIn tv = new SamsungTvStandIn(8000)) {
			int dev = connect();
			enterPin(tv, false);
			await("told", () -> "Not paired with the UE40H6400".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(MyAV.deviceSettings[dev][38]);
			assertNull(activity.getSetting("AUTHCOOKIE", MAC));
			// The pause gives a late connection time to appear before the check that there is
			// none.
			Thread.sleep(500);
			assertFalse(ConnectionState.connected[dev]);
			assertTrue(tv.commands.isEmpty());
		}
	}
}
