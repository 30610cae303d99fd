/*
 * Imports the installed apps of a TV, a Sony player and a Roku, each served by an AppListStandIn
 * on a port, into the channel strip 50099 of the device's settings. Each app becomes a tile tagged
 * name---CHSENDAPP---app id---place, and a second import replaces the tiles of the first. One test
 * imports with no country known, then restarts with a CountryServiceStandIn answering GB and waits
 * for that country's channels in the user_channels database.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;

import standins.AppListStandIn;
import standins.CountryServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A TV's installed apps imported from its app list as tiles of its channel strip. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest extends ScreenTest {

	/**
	 * The channel state is static, so it is reset for the next test.
	 */
	@After
	public void forgetChannels() {
		MyAV.countryCode = "";
		MyAV.channelTable = null;
		MyAV.channelCount = 0;
	}

	/** Shows the device, with the GB channel list, and opens its settings. */
	private void openSettings(String model, String type) {
		// The country has to be set before the GB channel database is built.
		MyAV.countryCode = "GB";
		activity.createUserChannels(new File(MyAV.dataPath + "databases/user_channels"));
		// The null third argument is passed as the other tests pass it; show returns the device's
		// row, used to open its settings.
		int dev = show(model, type, null);
		tapDeviceSettings(dev);
	}

	@Test
	public void aTvsAppsBecomeTiles() throws Exception {
		try (AppListStandIn tv = onPort(AppListStandIn::lgTv)) {
			// The apps map takes each app's id as key and its name as value.
			tv.apps.put("11", "Netflix");
			tv.apps.put("22", "BBC iPlayer");
			openSettings("55UH6150", "TV");
			button("APPLIST").performClick();
			// The last field of the tag is the tile's place in the strip: Netflix 0 and BBC
			// iPlayer 1.
			await("app tiles", () -> button("BBC iPlayer---CHSENDAPP---22---1") != null);
			// Only the two apps are in the strip.
			assertEquals(2, ((LinearLayout) activity.findViewById(50099)).getChildCount());
			assertEquals("Netflix---CHSENDAPP---11---0", ((LinearLayout) activity.findViewById(50099)).getChildAt(0).getTag());
		}
	}

	@Test
	public void appsImportWhileNoCountryIsKnownAndTheCountryFoundLaterBringsItsChannels() throws Exception {
		// A null country is what a start with no network leaves; the imports below must work
		// without it.
		assertNull("an offline start", MyAV.countryCode);
		try (AppListStandIn player = onPort(AppListStandIn::sonyPlayer); AppListStandIn tv = onPort(AppListStandIn::lgTv)) {
			player.apps.put("31", "YouTube");
			tv.apps.put("11", "Netflix");
			tapDeviceSettings(show("55UH6150", "TV", null));
			button("APPLIST").performClick();
			await("the TV's app tile", () -> button("Netflix---CHSENDAPP---11---0") != null);
			tapDeviceSettings(show("BDP-S5500", "BD", null));
			button("APPLIST").performClick();
			await("the player's app tile", () -> button("YouTube---CHSENDAPP---31---0") != null);
		}
		// The next start finds the country and builds its list; the service ends the trial, so
		// the app locks before its screen shows a device.
		CountryServiceStandIn service = new CountryServiceStandIn("GB");
		service.start();
		try {
			stopApp();
			startApp();
			// Rows whose TV column is 1 are read, and the wait ends once the first such name is
			// BBC One.
			await("the country's channel 1 on a TV", () -> {
				SQLiteDatabase db = MyAV.openDatabase("user_channels");
				try (Cursor c = db.rawQuery("SELECT name FROM channels WHERE TV = '1'", null)) {
					return c.moveToFirst() && "BBC One".equals(c.getString(0));
				} finally {
					// The database is opened and closed on every check, so no handle stays open
					// between polls.
					db.close();
				}
			});
		} finally {
			// Stopped in finally so a failed wait does not leave the service running for later
			// tests.
			service.stop();
		}
	}

	@Test
	public void anotherImportReplacesTheApps() throws Exception {
		try (AppListStandIn tv = onPort(AppListStandIn::lgTv)) {
			tv.apps.put("11", "Netflix");
			openSettings("55UH6150", "TV");
			button("APPLIST").performClick();
			await("first list", () -> button("Netflix---CHSENDAPP---11---0") != null);
			tv.apps.remove("11");
			tv.apps.put("33", "YouTube");
			button("APPLIST").performClick();
			await("second list", () -> button("YouTube---CHSENDAPP---33---0") != null);
			// The Netflix tile from the first import is gone, not kept beside YouTube.
			assertNull(button("Netflix---CHSENDAPP---11---0"));
		}
	}

	@Test
	public void aSonyPlayersAppsBecomeTiles() throws Exception {
		try (AppListStandIn player = onPort(AppListStandIn::sonyPlayer)) {
			player.apps.put("31", "YouTube");
			openSettings("BDP-S5500", "BD");
			button("APPLIST").performClick();
			await("app tile", () -> button("YouTube---CHSENDAPP---31---0") != null);
		}
	}

	@Test
	public void aRokusAppsBecomeTiles() throws Exception {
		try (AppListStandIn roku = onPort(AppListStandIn::roku)) {
			roku.apps.put("12", "Netflix");
			openSettings("3500X", "IPTV");
			button("APPLIST").performClick();
			await("app tile", () -> button("Netflix---CHSENDAPP---12---0") != null);
		}
	}
}
