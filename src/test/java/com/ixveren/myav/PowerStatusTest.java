/*
 * Checks that a set-top box's power tile shows the power state the box reports, and that tapping
 * the tile puts the box in standby. The box is served locally on port 9006 and starts switched on.
 * The test shows the device and waits until the tile shows the on image. It then clicks the tile
 * and waits for the box to leave power and for the tile to show the off image. powerShows compares
 * bitmaps by reference, so it matches only when the tile holds the very Bitmap that
 * MyAV.loadBitmap returns for that path.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.SetTopBoxStandIn;

/** A set-top box's power, read over its HTTP by PowerStatusTask, on its power tile. */
@RunWith(RobolectricTestRunner.class)
public class PowerStatusTest extends ScreenTest {

	/** Whether the power tile shows the status image of that name. */
	private boolean powerShows(String image) {
		// powerIds[0] is the first power tile on the screen.
		Drawable background = activity.findViewById(activity.powerIds[0]).getBackground();
		// The null check stops a tile with no bitmap yet from matching when loadBitmap also gives
		// null.
		return background instanceof BitmapDrawable && ((BitmapDrawable) background).getBitmap() != null
				&& ((BitmapDrawable) background).getBitmap() == MyAV.loadBitmap("images/" + image, MyAV.dataPath + "images/" + image);
	}

	@Test
	public void theScreenShowsTheBoxsPowerAndPowerOnTheScreenTurnsItOff() throws Exception {
		// try-with-resources frees port 9006 even when an await fails.
		try (SetTopBoxStandIn sky = new SetTopBoxStandIn(9006)) {
			sky.on = true;
			int dev = show("DRX890", "SAT", null);
			await("power on", () -> powerShows("power_on.png"));
			activity.findViewById(activity.powerIds[0]).performClick();
			await("the box in standby", () -> !sky.on);
			await("power off", () -> powerShows("power_off.png"));
			// The first key the box received must be "standby".
			assertEquals("standby", sky.keys.get(0));
			// The device's settings row keeps "PWOFF" in column 19 once the box is off.
			assertEquals("PWOFF", MyAV.deviceSettings[dev][19]);
		}
	}
}
