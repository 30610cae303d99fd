package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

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
	public void anIrDevicesButtonGoesOutThroughTheBlasterFound() throws Exception {
		try (GlobalCacheStandIn itach = new GlobalCacheStandIn("000C1E024239", "iTachIP2IR")) {
			await("the blaster found", () -> MyAV.irMode == 2);
			activity.setEntry("SONY@TV@1@", false, false);
			activity.showProduct(0, 0);
			button("POWER").performClick();
			await("the code at the blaster", () -> itach.codes.contains(
					"sendir,1:3,999,38000,1,1,342,171,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,1520"));
		}
	}

	/** A code set learned for make MYTV (code set 900, as IRLEARNMAKE numbers them), shown with learning on. */
	private void showLearnedSet() throws Exception {
		SQLiteDatabase db = userIrDb();
		db.execSQL("INSERT INTO products (type, setnumber, _id, make, inputs, irratio) VALUES ('TV', 900, 1000, 'MYTV', '', 1)");
		db.execSQL("INSERT INTO buttons (codeset, command, type, make, _id, name, code) VALUES (900, 'POWER', 'TV', 'MYTV', 90000, 'Power', ?)", new Object[] { CODE });
		db.execSQL("INSERT INTO buttons (codeset, command, type, make, _id, name, code) VALUES (900, 'MUTE', 'TV', 'MYTV', 90001, 'Mute', ?)", new Object[] { CODE });
		db.close();
		activity.setEntry("MYTV@TV@900@", false, true);
		MyAV.deviceSettings[0][32] = "9";
		tapSettings();
		button("IRLEARN").performClick();
		activity.showProduct(0, 0);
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
	public void aLearnedCodeRenamedKeepsItsNameAfterARestart() throws Exception {
		showLearnedSet();
		button("POWER").performClick();
		((EditText) ((ViewGroup) activity.popup.getContentView()).getChildAt(1)).setText("Telly on");
		activity.popup.dismiss();
		assertEquals("Telly on", learned("name", "POWER"));
		stopApp();
		startApp();
		assertEquals("Telly on", ((TextView) button("POWER")).getText().toString());
	}

	@Test
	public void aLearnedCodeRemovedStaysRemovedAfterARestart() throws Exception {
		showLearnedSet();
		button("MUTE").performClick();
		((ViewGroup) activity.popup.getContentView()).getChildAt(2).performClick();
		stopApp();
		startApp();
		assertEquals("IR--1--0--", MyAV.buttons[0][0][1]);
		assertEquals(CODE, MyAV.buttons[0][0][0]);
	}

	@Test
	public void learnedCodesAreBackedUpAndRestored() throws Exception {
		showLearnedSet();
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

	@Test
	public void learningOnAnHtcPhoneStartsItsIrUnit() throws Exception {
		ShadowBuild.setManufacturer("HTC");
		stopApp();
		startApp();
		tapSettings();
		button("IRLEARN").performClick();
		assertTrue(AppState.debugEnabled);
		assertTrue(MyAV.htcControl.isStarted());
		button("IRLEARN").performClick();
		assertFalse(AppState.debugEnabled);
	}
}
