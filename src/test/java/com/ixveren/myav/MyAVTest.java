/*
 * Checks the start of the MyAV activity: the main layout is shown together with the agreement
 * dialog. Accepting saves EULA as "OK", and a later start then shows no dialog. Declining finishes
 * the activity and saves nothing. Each test builds the activity with start(), which writes the
 * HOSTADDRESS preference first.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.ixveren.myav_pioneer_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyAVTest {

	/**
	 * Holds the last activity built, which the tests read the agreement dialog from.
	 */
	private ActivityController<MyAV> controller;

	private MyAV start() {
		// Committed before the activity is built, so the activity can read it while it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
				.putString("HOSTADDRESS", "127.0.0.1").commit();
		controller = Robolectric.buildActivity(MyAV.class).setup();
		// Runs the work posted during setup, which includes showing the agreement dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	@Test
	public void startShowsMainLayoutAndAgreement() {
		MyAV activity = start();
		assertNotNull(activity.findViewById(R.id.main));
		AlertDialog agreement = (AlertDialog) controller.get().dialog;
		assertTrue(agreement.isShowing());
		assertFalse(agreement.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().isEmpty());
	}

	@Test
	public void acceptingSavesAgreementAndIsNotAskedAgain() {
		start();
		AlertDialog agreement = (AlertDialog) controller.get().dialog;
		agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("OK", controller.get().getSetting("EULA", "NOMODEL"));
		assertFalse(controller.get().isFinishing());

		// A second start builds a new activity. Because EULA is now saved, its dialog field stays
		// null.
		assertNull(start().dialog);
	}

	@Test
	public void decliningEndsTheApp() {
		MyAV activity = start();
		AlertDialog agreement = (AlertDialog) controller.get().dialog;
		// The decline is clicked through ExitTrap.clickAndExpectExit. The activity must then be
		// finishing, with no EULA setting saved.
		ExitTrap.clickAndExpectExit(agreement.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(activity.isFinishing());
		assertNull(activity.getSetting("EULA", "NOMODEL"));
	}
}
