package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import standins.LogoServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The channel part of the start: the user's channel list built for the country, and the logo
 * service fetching and scaling the logos from a logo server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelStartTest {

	private LogoServerStandIn logoServer;

	@After
	public void tearDown() {
		if (logoServer != null) {
			logoServer.stop();
		}
	}

	/** MyAV started for a country, with the data folder as SetupTask leaves it before the channels. */
	private MyAV start(String country) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
				.putString("HOSTADDRESS", "127.0.0.1").putString("COUNTRYCODE", country).commit();
		MyAV activity = Robolectric.buildActivity(MyAV.class).setup().get();
		// SetupTask's own pass, which clears RESIZELOGOS at its end, is over before the test's.
		for (int i = 0; i < 750 && MyAV.installedVersion != MyAV.appVersion; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("the start did not finish", MyAV.appVersion, MyAV.installedVersion);
		new File(MyAV.dataPath + "databases/").mkdirs();
		new File(MyAV.dataPath + "channellogos/applogos/").mkdirs();
		try (InputStream in = activity.getAssets().open("database.db");
				OutputStream out = new FileOutputStream(MyAV.dataPath + "databases/myDB")) {
			in.transferTo(out);
		}
		return activity;
	}

	private static int count(SQLiteDatabase db, String sql) {
		try (Cursor c = db.rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void userChannelsHoldTheCountrysChannels() throws Exception {
		MyAV activity = start("GB");
		File userDb = new File(MyAV.dataPath + "databases/user_channels");
		activity.createUserChannels(userDb);

		ChannelDatabaseHelper helper = new ChannelDatabaseHelper(activity, "user_channels", null, 1);
		SQLiteDatabase db = helper.getReadableDatabase();
		assertEquals(9, count(db, "SELECT COUNT(*) FROM channels"));
		assertEquals(0, count(db, "SELECT COUNT(*) FROM channels WHERE name = 'RTE One'"));
		try (Cursor c = db.rawQuery("SELECT name, genre, logo, type, paytv, language, TV, HDR, visible, scaled, userorder FROM channels WHERE _id = 1", null)) {
			c.moveToFirst();
			assertEquals("BBC One", c.getString(0));
			assertEquals("ENTERTAINMENT", c.getString(1));
			assertEquals("bbc_one", c.getString(2));
			assertEquals("TV", c.getString(3));
			assertEquals(0, c.getInt(4));
			assertEquals("EN", c.getString(5));
			assertEquals("1", c.getString(6));
			assertEquals("101", c.getString(7));
			assertEquals(1, c.getInt(8));
			assertEquals(0, c.getInt(9));
			assertTrue(c.isNull(10));
		}
		helper.close();

		// An unknown country rebuilds the list empty.
		MyAV.countryCode = "";
		activity.createUserChannels(userDb);
		helper = new ChannelDatabaseHelper(activity, "user_channels", null, 1);
		assertEquals(0, count(helper.getReadableDatabase(), "SELECT COUNT(*) FROM channels"));
		helper.close();
	}

	@Test
	public void logoServiceFetchesAndScalesTheLogosItFinds() throws Exception {
		MyAV activity = start("GB");
		activity.createUserChannels(new File(MyAV.dataPath + "databases/user_channels"));
		Map<String, byte[]> logos = new ConcurrentHashMap<String, byte[]>();
		for (String name : new String[] { "bbc_one", "itv1", "channel_4", "channel_5", "bbc_news", "s4c", "sky_sports_main_event", "bbc_radio_4" }) {
			logos.put(name, png(Color.RED));
		}
		logoServer = new LogoServerStandIn(logos);

		// bbc_two is missing on the server: its row stays to be fetched, the others are scaled.
		runLogoService(activity);
		ChannelDatabaseHelper helper = new ChannelDatabaseHelper(activity, "user_channels", null, 1);
		SQLiteDatabase db = helper.getReadableDatabase();
		assertEquals(8, count(db, "SELECT COUNT(*) FROM channels WHERE scaled = 1"));
		assertEquals(1, count(db, "SELECT COUNT(*) FROM channels WHERE scaled = 0 AND logo = 'bbc_two'"));
		helper.close();
		// The failed logo keeps the run flagged, though later logos were fetched.
		assertEquals(1, MyAV.resizeLogos);
		assertEquals(1, activity.getSharedPreferences("UserInfo", 0).getInt("RESIZELOGOS", 0));
		// Portrait: the height is 17% of the screen width and the width 4:3 of it.
		int h = (int) (MyAV.screenWidth * .17);
		Bitmap logo = logoFile("bbc_one");
		assertNotNull(logo);
		assertEquals(h, logo.getHeight());
		assertEquals((int) (h * 1.3333333333333333), logo.getWidth());

		// Once the server has it, the next run fetches only that logo and clears the flag.
		logos.put("bbc_two", png(Color.BLUE));
		runLogoService(activity);
		helper = new ChannelDatabaseHelper(activity, "user_channels", null, 1);
		assertEquals(9, count(helper.getReadableDatabase(), "SELECT COUNT(*) FROM channels WHERE scaled = 1"));
		helper.close();
		assertEquals(Color.BLUE, logoFile("bbc_two").getPixel(5, 5));
		assertEquals(0, MyAV.resizeLogos);
		assertEquals(0, activity.getSharedPreferences("UserInfo", 0).getInt("RESIZELOGOS", 1));
	}

	/** Starts the service as MyAV asks and waits until its logo run ends. */
	private void runLogoService(MyAV activity) throws InterruptedException {
		activity.resizeChannelLogos(0);
		Intent intent;
		do {
			intent = shadowOf(activity).getNextStartedService();
		} while (!ResizeChanService.class.getName().equals(intent.getComponent().getClassName()));
		Robolectric.buildService(ResizeChanService.class, intent).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 30000;
		while (AppState.logoDownloadActive && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertFalse(AppState.logoDownloadActive);
	}

	/** A scaled logo in the data folder. */
	private static Bitmap logoFile(String name) throws IOException {
		byte[] png = Files.readAllBytes(new File(MyAV.dataPath + "channellogos/" + name + ".png").toPath());
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	/** A 100×50 logo of one colour. */
	private static byte[] png(int colour) {
		Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
