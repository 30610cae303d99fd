package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import standins.HttpDeviceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** A TV's channel list on its screens: the tiles, the country of the list and its filters. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest extends ScreenTest {

	/**
	 * The fields are static, so without this the next test would start with this test's country
	 * and channel table.
	 */
	@After
	public void forgetChannels() {
		MyAV.countryCode = "";
		MyAV.channelTable = null;
		MyAV.channelCount = 0;
	}

	/** The list built for a country as the start builds it. */
	private void channelsOf(String country) {
		// Set first: the list is built for the country held here, and an empty code builds it
		// empty.
		MyAV.countryCode = country;
		activity.createUserChannels(new File(MyAV.dataPath + "databases/user_channels"));
	}

	/** Shows the TV with a button to its settings and opens them. */
	private int openSettings() {
		int dev = show("55PFS6401", "TV", null);
		tapDeviceSettings(dev);
		return dev;
	}

	@Test
	public void aTvShowsItsChannelsAndATileSendsItsNumber() throws Exception {
		channelsOf("GB");
		new File(MyAV.dataPath + "channellogos").mkdirs();
		// A 40×30 logo saved under the BBC One logo name, so that tile's image view gets a bitmap.
		try (FileOutputStream out = new FileOutputStream(MyAV.dataPath + "channellogos/bbc_one.png")) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (HttpDeviceStandIn tv = onPort(() -> new HttpDeviceStandIn(1925))) {
			show("55PFS6401", "TV", null);
			LinearLayout tile = (LinearLayout) button("BBC One---CHSEND---1---0");
			assertNotNull(((BitmapDrawable) ((ImageView) tile.getChildAt(0)).getDrawable()).getBitmap());
			// The seven channels a TV carries (S4C and Sky Sports have no number on it).
			assertEquals(7, ((LinearLayout) activity.findViewById(50099)).getChildCount());
			tile.performClick();
			// A tap sends the digit and then an enter key, two posts; only the first is checked.
			await("number and enter", () -> tv.requests.size() == 2);
			assertEquals("POST /1/input/key {\"key\":\"Digit1\"}", tv.requests.get(0));
		}
	}

	@Test
	public void aNewCountryRebuildsTheListAndStays() {
		channelsOf("GB");
		openSettings();
		assertNotNull(button("BBC One---CHSEND---1---0"));
		button("CHANGECOUNTRY").performClick();
		button("CHANGECOUNTRY-IE").performClick();
		assertNotNull("home, with the new list", button("RTE One---CHSEND---1---0"));
		assertNull(button("BBC One---CHSEND---1---0"));
		assertEquals("IE", activity.getSharedPreferences("UserInfo", 0).getString("COUNTRYCODE", null));
		// Read back from the database itself, so the rebuild is shown to have replaced the rows,
		// not only the tiles.
		SQLiteDatabase db = MyAV.openDatabase("user_channels");
		try (Cursor c = db.rawQuery("SELECT name FROM channels", null)) {
			c.moveToFirst();
			assertEquals(1, c.getCount());
			assertEquals("RTE One", c.getString(0));
		} finally {
			db.close();
		}
	}

	@Test
	public void aChannelTypeNarrowsTheList() {
		channelsOf("GB");
		openSettings();
		button("CHTYPE-RADIO").performClick();
		LinearLayout tiles = (LinearLayout) activity.findViewById(50099);
		// Radio leaves one of the nine channels: BBC Radio 4, numbered 704.
		assertEquals(1, tiles.getChildCount());
		assertEquals("BBC Radio 4---CHSEND---704---6", tiles.getChildAt(0).getTag());
		button("AVHOME").performClick();
		View radio = button("BBC Radio 4---CHSEND---704---6");
		assertEquals("the remote screen's list too", 1, ((LinearLayout) radio.getParent()).getChildCount());
	}
}
