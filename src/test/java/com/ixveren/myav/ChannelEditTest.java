/*
 * Edits a TV's channel strip in its settings by sending drag events to the drop targets, then
 * restarts the app and checks the strip built again from the user_channels database. Hidden or
 * deleted channels stay gone, a renumbered channel keeps its padded number, and the first tile
 * moved to the end stays last. Tiles are tagged name---CHSEND---number---place, and the place is
 * numbered afresh after a restart.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** A TV's channels edited on its settings by dragging a held tile, as they stay after a restart. */
@RunWith(RobolectricTestRunner.class)
public class ChannelEditTest extends ScreenTest {

	/**
	 * The channel state is static, so it is reset for the next test and before a restart.
	 */
	@After
	public void forgetChannels() {
		MyAV.countryCode = "";
		MyAV.channelTable = null;
		MyAV.channelCount = 0;
	}

	/** Opens the settings of the TV, with the GB channel list, and returns the strip's tiles. */
	private LinearLayout openSettings() {
		int dev = show("55PFS6401", "TV", null);
		tapDeviceSettings(dev);
		// Tasks the settings post to the main looper run before the strip is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (LinearLayout) activity.findViewById(50099);
	}

	/** A new process's start, with the list it left, then the TV's settings. */
	private LinearLayout restart() throws Exception {
		// With the channel state cleared in between, the strip after the restart can only be built
		// from the database.
		stopApp();
		forgetChannels();
		startApp();
		return openSettings();
	}

	/** Holds the tile and lets it go at x on the view, as a drag does: moved over it, then dropped. */
	private static void drop(View tile, View on, int x) {
		// The long click starts the drag the listener expects.
		tile.performLongClick();
		// The drag listener is read from the view's fields, since the test has no system drag to
		// deliver events.
		View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(on, "mListenerInfo"), "mOnDragListener");
		for (int action : new int[] { DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP }) {
			// DragEvent has no public constructor, so it is built by reflection and given the
			// action, the x and the dragged tile as its local state.
			DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
			ReflectionHelpers.setField(event, "mAction", action);
			ReflectionHelpers.setField(event, "mX", (float) x);
			ReflectionHelpers.setField(event, "mLocalState", tile);
			listener.onDrag(on, event);
		}
	}

	@Test
	public void aChannelHiddenOrDeletedStaysSo() throws Exception {
		MyAV.countryCode = "GB";
		activity.createUserChannels(new File(MyAV.dataPath + "databases/user_channels"));
		openSettings();
		drop(button("BBC Two---CHSEND---2---1"), activity.findViewById(50039), 10);
		drop(button("ITV1---CHSEND---3---2"), activity.findViewById(50036), 10);
		// After the drops, target 50039 is hidden again.
		assertEquals(View.INVISIBLE, activity.findViewById(50039).getVisibility());
		LinearLayout tiles = restart();
		assertNull(button("BBC Two---CHSEND---2---1"));
		assertNull(button("ITV1---CHSEND---3---2"));
		// Two tiles are gone after the restart, leaving five.
		assertEquals(5, tiles.getChildCount());
	}

	@Test
	public void aChannelRenumberedStaysSo() throws Exception {
		MyAV.countryCode = "GB";
		activity.createUserChannels(new File(MyAV.dataPath + "databases/user_channels"));
		openSettings();
		drop(button("BBC News---CHSEND---231---5"), activity.findViewById(50048), 10);
		// The drop on 50048 opens a dialog for the new number.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Padded to the old number's length.
		((EditText) ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "mAlert"), "mView")).setText("7");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The 7 typed is padded to the three digits of the old number 231, giving 007.
		assertNotNull("shown at once", button("BBC News---CHSEND---007---5"));
		restart();
		assertNotNull(button("BBC News---CHSEND---007---5"));
	}

	@Test
	public void theFirstChannelMovedToTheEndStaysThere() throws Exception {
		MyAV.countryCode = "GB";
		activity.createUserChannels(new File(MyAV.dataPath + "databases/user_channels"));
		LinearLayout tiles = openSettings();
		View last = tiles.getChildAt(tiles.getChildCount() - 1);
		// Dropping at the horizontal middle of the last tile puts the first tile after it.
		drop(tiles.getChildAt(0), tiles, (last.getLeft() + last.getRight()) / 2);
		// Until a restart, the moved tile keeps its old place 0 in its tag.
		assertEquals("BBC One---CHSEND---1---0", tiles.getChildAt(tiles.getChildCount() - 1).getTag());
		tiles = restart();
		assertEquals("BBC Two---CHSEND---2---0", tiles.getChildAt(0).getTag());
		// After the restart the places are numbered afresh: BBC Two is 0 and BBC One, last of
		// seven tiles, is 6.
		assertEquals("BBC One---CHSEND---1---6", tiles.getChildAt(tiles.getChildCount() - 1).getTag());
	}
}
