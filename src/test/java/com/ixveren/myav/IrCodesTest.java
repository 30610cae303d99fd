package com.ixveren.myav;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standins.GlobalCacheStandIn;

/** IR codes: sent through the IR blaster found on the network; learned codes kept by the user. */
@RunWith(RobolectricTestRunner.class)
public class IrCodesTest extends ScreenTest {

	private static final String CODE = "IR--38000--1--342,171,21,21,21,64,21,1520";

	/** The device rows found before the test. */
	private final int rows = MyAV.deviceUuids.size();

	/** Turns learning off and drops the rows discovery added (the blaster found). */
	@After
	public void learningOff() {
		MyAV.deviceUuids.subList(rows, MyAV.deviceUuids.size()).clear();
		for (List<?> list : MyAV.rowLists()) {
			list.subList(rows, list.size()).clear();
		}
		AppState.debugEnabled = false;
		MyAV.irMode = 0;
		MyAV.htcControl = null;
	}

	@Test
	public void anIrDevicesButtonGoesOutThroughTheBlasterFoundAlsoWhileLearning() throws Exception {
		try (GlobalCacheStandIn itach = new GlobalCacheStandIn("000C1E024239", "iTachIP2IR")) {
			await("the blaster found", () -> MyAV.irMode == 2);
			activity.setEntry("SONY@TV@1@", false, false);
			activity.showProduct(0, 0);
			button("POWER").performClick();
			String sent = "sendir,1:3,999,38000,1,1,342,171,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,1520";
			await("the code at the blaster", () -> itach.codes.contains(sent));
			// A bundled code set's key is no learned code: it is sent while learning too.
			learning();
			button("AVHOME").performClick();
			button("POWER").performClick();
			await("sent again", () -> itach.codes.lastIndexOf(sent) == 1);
		}
	}

	/** Turns IR learning on or off in the settings. */
	private void learning() {
		tapSettings();
		button("IRLEARN").performClick();
	}

	/**
	 * On an HTC phone, with learning on, adds a code set of make MYTV through the settings and
	 * learns its Power key from the phone's IR unit.
	 */
	private void learnPower() throws Exception {
		addLearnedSet();
		MyAV.htcControl.receive(38000, "342,171,21,21,21,64,21,1520");
		button("POWER").performClick();
		await("the code learned", () -> CODE.equals(learned("code", "POWER")));
	}

	/** On an HTC phone, with learning on, adds a code set of make MYTV through the settings. */
	private void addLearnedSet() throws Exception {
		ShadowBuild.setManufacturer("HTC");
		stopApp();
		startApp();
		learning();
		button("MANIR").performClick();
		button("TV").performClick();
		((EditText) activity.findViewById(60001)).setText("MyTV");
		button("IRLEARNMAKE-TV").performClick();
	}

	@Test
	public void learningTellsWhetherACodeCameIn() throws Exception {
		addLearnedSet();
		button("POWER").performClick();
		await("none within 10 s", () -> "No code received".equals(ShadowToast.getTextOfLatestToast()));
		MyAV.htcControl.receive(38000, "342,171,21,21,21,64,21,1520");
		button("POWER").performClick();
		await("learned", () -> "Code learned".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static SQLiteDatabase userIrDb() {
		return SQLiteDatabase.openDatabase(MyAV.dataPath + "databases/myuserIRDB", null, SQLiteDatabase.OPEN_READWRITE);
	}

	private static String learned(String column, String command) {
		SQLiteDatabase db = userIrDb();
		Cursor c = db.rawQuery("SELECT " + column + " FROM buttons WHERE make='MYTV' AND command=?", new String[] { command });
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	@Test
	public void aLearnedKeyIsRenamedSentAndRemovedAndItsSetKeptAfterARestart() throws Exception {
		try (GlobalCacheStandIn itach = new GlobalCacheStandIn("000C1E024239", "iTachIP2IR")) {
			learnPower();
			button("POWER").performClick();
			((EditText) ((ViewGroup) activity.popup.getContentView()).getChildAt(1)).setText("Telly on");
			activity.popup.dismiss();
			assertEquals("Telly on", learned("name", "POWER"));
			learning();
			button("AVHOME").performClick();
			await("the blaster found", () -> MyAV.deviceTypes.contains("^IRB"));
			showSet().performClick();
			await("the learned code at the blaster", () -> itach.codes.contains("sendir,1:3,999,38000,1,1,342,171,21,21,21,64,21,1520"));
			learning();
			button("AVHOME").performClick();
			showSet().performClick();
			((ViewGroup) activity.popup.getContentView()).getChildAt(2).performClick();
		}
		stopApp();
		startApp();
		assertEquals("Telly on", ((TextView) showSet()).getText().toString());
		assertEquals("IR--1--0--", learned("code", "POWER"));
	}

	/** Shows the learned set's tab and returns its Power key. */
	private View showSet() {
		int dev = 0;
		while (!"MYTV@TV@900".equals(MyAV.deviceSettings[dev][1])) {
			dev++;
		}
		button("TAB-" + dev).performClick();
		return button("POWER");
	}

	@Test
	public void learnedCodesAreBackedUpAndRestored() throws Exception {
		learnPower();
		tapSettings();
		button("IRDBBACKUP").performClick();
		File backup = new File(Environment.getExternalStorageDirectory(), "myav/myuserIRDB");
		await("the backup", () -> backup.length() > 0);
		SQLiteDatabase db = userIrDb();
		db.execSQL("DELETE FROM buttons WHERE make='MYTV'");
		db.close();
		// Restoring asks for a second press.
		button("IRDBRESTORE").performClick();
		Thread.sleep(300);
		assertEquals(null, learned("code", "POWER"));
		button("IRDBRESTORE").performClick();
		await("the learned codes back", () -> CODE.equals(learned("code", "POWER")));
	}
}
