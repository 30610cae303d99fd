package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import standins.CountryServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The trial build at start: the country lookup reaches the maker's country service (its stand-in
 * on this machine), stores the country it answers, and its expiry mark locks the app with a
 * dialog whose Exit ends it. Without the service the app goes on unlocked.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {

	private CountryServiceStandIn service;

	@Before
	public void setUp() {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit();
		editor.putString("HOSTADDRESS", "127.0.0.1");
		editor.putString("EULA@NOMODEL", "OK");
		editor.commit();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.stop();
		}
		// The lock is app-wide state; later tests start unlocked.
		MyAV.forceTrialExpiry = false;
		AppState.stopFlag = 0;
		MyAV.pauseState = 0;
	}

	/** Runs the main looper until the trial dialog shows or the time is up. */
	private static void waitForLock(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end && !(MyAV.trialDialog != null && MyAV.trialDialog.isShowing()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void expiryMarkFromCountryServiceLocksTrialAndExitEndsApp() throws Exception {
		service = new CountryServiceStandIn("DE");
		service.start();
		MyAV activity = Robolectric.buildActivity(MyAV.class).setup().get();
		waitForLock(10000);

		AlertDialog lock = MyAV.trialDialog;
		assertTrue("trial lock not shown", lock.isShowing());
		assertEquals("Trial has expired", shadowOf(lock).getTitle().toString());
		TextView message = lock.findViewById(android.R.id.message);
		assertTrue(message.getText().toString().startsWith("Your trial has expired"));
		assertFalse(shadowOf(lock).isCancelable());
		assertEquals("Exit", lock.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertTrue(lock.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString().contains("buy Pro"));
		assertEquals(999, MyAV.trialState);

		SharedPreferences settings = activity.getSharedPreferences("UserInfo", 0);
		assertEquals("DE", settings.getString("COUNTRYCODE", null));
		assertEquals("DE", MyAV.countryCode);
		assertEquals("0", settings.getString("INSTALLTIME", null));

		ExitTrap.clickAndExpectExit(lock.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutCountryServiceTheAppGoesOnUnlockedAndTheNextStartWithACountryBuildsItsChannels() throws Exception {
		MyAV activity = Robolectric.buildActivity(MyAV.class).setup().get();
		waitForLock(3000);

		assertFalse(MyAV.trialDialog.isShowing());
		assertEquals(null, MyAV.countryCode);
		assertEquals(null, activity.getSharedPreferences("UserInfo", 0).getString("COUNTRYCODE", null));
		assertFalse(activity.isFinishing());
		File channels = new File(MyAV.dataPath + "databases/user_channels");
		assertFalse("no channels of no country", channels.exists());

		service = new CountryServiceStandIn("GB");
		service.start();
		Robolectric.buildActivity(MyAV.class).setup();
		for (int i = 0; i < 150 && !"BBC One".equals(firstTvChannel()); i++) {
			waitForLock(100);
		}
		assertEquals("BBC One", firstTvChannel());
	}

	/** The name of channel 1 on a TV in the user's channel list; null while there is none. */
	private static String firstTvChannel() {
		try {
			SQLiteDatabase db = MyAV.openDatabase("user_channels");
			try (Cursor c = db.rawQuery("SELECT name FROM channels WHERE TV = '1'", null)) {
				return c.moveToFirst() ? c.getString(0) : null;
			} finally {
				db.close();
			}
		} catch (RuntimeException notYet) {
			return null;
		}
	}
}
