package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standins.MediaRendererStandIn;
import standins.MediaServerStandIn;

/** The DLNA browser's player: a receiver plays the media server's tracks it is given. */
@RunWith(RobolectricTestRunner.class)
public class DlnaPlayTest extends ScreenTest {

	/**
	 * Base of the media addresses the renderer is expected to be given; a track's id and extension
	 * are appended, e.g. 111.mp3 for the first track of folder 11.
	 */
	private static final String MUSIC = "http://127.0.0.1:8200/MediaItems/";
	/**
	 * The number of discovery rows before the test; giveBack cuts every row list back to this
	 * length.
	 */
	private int rows;
	private MediaServerStandIn server;

	@Before
	public void startServer() throws Exception {
		rows = MyAV.deviceUuids.size();
		server = onPort(() -> new MediaServerStandIn(8200));
	}

	/** Ends the playback monitor and gives back the shared state the test changed. */
	@After
	public void giveBack() throws Exception {
		// The monitor is asked to stop first, and the loop waits up to about 2 s (100 rounds of 20
		// ms) for it to clear playbackMonitorRunning, so the server closes and the fields reset
		// after it has ended where it can.
		MyAV.stopMonitor = true;
		MyAV.saveDlnaDefault = 0;
		for (int i = 0; i < 100 && MyAV.playbackMonitorRunning; i++) {
			Thread.sleep(20);
		}
		server.close();
		MyAV.screenDepth = 0;
		MyAV.dlnaServerUrl = null;
		MyAV.avTransportUrl = null;
		MyAV.dlnaFolders.clear();
		MyAV.playQueue.clear();
		MyAV.currentTrack = 0;
		MyAV.playState = null;
		MyAV.transportState = null;
		MyAV.popupDialog = null;
		StatusPollTask.trackUri = null;
		// Each parallel row list keeps only its first rows entries, so a row index still means the
		// same device in every list for the next test.
		MyAV.deviceUuids.subList(rows, MyAV.deviceUuids.size()).clear();
		for (List<?> list : MyAV.rowLists()) {
			list.subList(rows, list.size()).clear();
		}
	}

	/**
	 * Shows a receiver that renders on 127.0.0.1:49152, with the media server as its default
	 * server opened at the folder given, and waits for the folder's texts.
	 */
	private void openFolder(String folder, String... texts) throws Exception {
		activity.addUpnpDevice("127.0.0.1", "AVR-X2300W", "AVR", null, "uuid-denon", null, null, ":49152" + MediaRendererStandIn.CONTROL_PATH, false, 0);
		int dev = 0;
		// The new device's slot is found by its model in column 1; this loop has no bound, so it
		// relies on addUpnpDevice having stored that model.
		while (!"AVR-X2300W".equals(MyAV.deviceSettings[dev][1])) {
			dev++;
		}
		activity.showProduct(dev, 0);
		// The server becomes the last row; setting the same index in the other row lists needs
		// them to already hold that row.
		MyAV.deviceUuids.add("uuid:media-server");
		int row = MyAV.deviceUuids.size() - 1;
		MyAV.deviceHandled.set(row, "Y");
		MyAV.deviceIps.set(row, "127.0.0.1:8200");
		MyAV.deviceServiceUrls.set(row, MediaServerStandIn.CONTROL_PATH);
		MyAV.deviceMacs.set(row, "00:11:22:33:44:66");
		// The default server's key is its uuid followed by its MAC, and that same key names the
		// server whose default folder is stored next.
		activity.saveSetting("DLNASERVER", "DEFAULT", "uuid:media-server00:11:22:33:44:66");
		activity.saveSetting("DEFDLNAFOLDER", "uuid:media-server00:11:22:33:44:66", folder);
		button("NOCODE-DLNA").performClick();
		await("the folder", () -> items().equals(Arrays.asList(texts)));
	}

	/** The device row of the receiver found; 20 while there is none. */
	private static int receiver() {
		int dev = 0;
		while (dev < 20 && !"AVR-X2300W".equals(MyAV.deviceSettings[dev][1])) {
			dev++;
		}
		return dev;
	}

	private View item(String text) {
		// The grid is view 50100, and each of its children is read as a TextView; the
		// AssertionError names the missing text so the failure shows what was looked for.
		ViewGroup grid = (ViewGroup) activity.findViewById(50100);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((TextView) grid.getChildAt(i)).getText().toString().equals(text)) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("no " + text);
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and the touch lands at (1, 1) inside the
		// view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	private void tap(String text) {
		View view = item(text);
		// Down then up with no time passing counts as a tap and not as a hold.
		touch(view, MotionEvent.ACTION_DOWN);
		touch(view, MotionEvent.ACTION_UP);
	}

	/** Holds the item down until its options show, then lets go, and clicks the option given. */
	private void hold(String text, String option) throws Exception {
		View view = item(text);
		touch(view, MotionEvent.ACTION_DOWN);
		// Each round sleeps 100 ms for the worker threads and moves the paused main looper on by
		// 250 ms, so the long-press delay passes; the loop gives up after 40 rounds.
		for (int i = 0; i < 40 && (MyAV.popupDialog == null || !MyAV.popupDialog.isShowing()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		touch(view, MotionEvent.ACTION_UP);
		// Each option's tag is its prefix followed by the item's own tag, e.g. "ADDTOPLAYLIST-"
		// plus the tag of the view held; the idle lets the click's posted work run.
		MyAV.popupDialog.findViewById(android.R.id.content).findViewWithTag(option + view.getTag()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The titles in the playlist. */
	private List<String> playlist() {
		ListView list = (ListView) activity.findViewById(50106);
		List<String> titles = new ArrayList<String>();
		// Without an adapter the playlist reads as empty rather than failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			titles.add((String) list.getAdapter().getItem(i));
		}
		return titles;
	}

	private int playing() {
		// The checked row of list 50106 marks the track playing; ListView gives -1 while none is
		// checked.
		return ((ListView) activity.findViewById(50106)).getCheckedItemPosition();
	}

	@Test
	public void aServerFoundBySearchIsPickedBrowsedAndPlaysOnTheReceiverFound() throws Exception {
		try (MediaRendererStandIn renderer = new MediaRendererStandIn(49152, 30)) {
			onPort(() -> { server.answerSearches(); return null; });
			onPort(() -> { renderer.answerSearches(); return null; });
			// MyAV starts again, as a new process on Wi-Fi: the device monitor and the queue worker
			// of the starts before end first, as they would with their process.
			endSearches(activity);
			stopApp();
			onWifi();
			startApp();
			// The server counts as found once a service URL with port 8200 and its control path
			// appears among the discovery rows.
			awaitSearching("the receiver's tab and the server found",
					() -> button("TAB-" + receiver()) != null && MyAV.deviceServiceUrls.contains(":8200" + MediaServerStandIn.CONTROL_PATH));
			button("TAB-" + receiver()).performClick();
			button("NOCODE-DLNA").performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Dialog servers = activity.dialog;
			// The dialog's choices are tagged "PRODUCTPICKED-999-" plus the row index, so the tag
			// is built from the server's row.
			servers.findViewById(android.R.id.content)
					.findViewWithTag("PRODUCTPICKED-999-" + MyAV.deviceServiceUrls.indexOf(":8200" + MediaServerStandIn.CONTROL_PATH)).performClick();
			// It also waits for the servers dialog to close after the pick.
			awaitSearching("the server's top folder", () -> items().equals(Arrays.asList("Music", "Video", "Podcasts", "Door Bell")) && !servers.isShowing());
			tap("Music");
			awaitSearching("the music", () -> items().equals(Arrays.asList("Kind of Blue", "Blue Train")));
			tap("Kind of Blue");
			awaitSearching("the album", () -> items().equals(Arrays.asList("So What", "Freddie Freeloader")));
			tap("So What");
			// The renderer must have been told exactly these two actions in this order: the first
			// track's address, then Play.
			await("the track plays", () -> renderer.actions.equals(Arrays.asList("SetAVTransportURI " + MUSIC + "111.mp3", "Play")));
		}
	}

	@Test
	public void backGoesUpAFolderAndAtTheTopLeavesAsBefore() throws Exception {
		openFolder("1", "Kind of Blue", "Blue Train");
		tap("Kind of Blue");
		await("the album", () -> items().equals(Arrays.asList("So What", "Freddie Freeloader")));
		// Back is sent as a key-down then key-up pair; the first pair goes up one folder and must
		// leave the activity open.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		}
		await("the folder above", () -> items().equals(Arrays.asList("Kind of Blue", "Blue Train")));
		assertFalse(activity.isFinishing());
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTrackTappedPlaysOnTheRendererWithItsFolderAsThePlaylist() throws Exception {
		try (MediaRendererStandIn renderer = new MediaRendererStandIn(49152, 2)) {
			openFolder("11", "So What", "Freddie Freeloader");
			tap("So What");
			await("the track plays", () -> renderer.actions.equals(Arrays.asList("SetAVTransportURI " + MUSIC + "111.mp3", "Play"))
					&& renderer.state().equals("PLAYING"));
			// Tapping a track makes its whole folder the playlist, with the tapped track's row
			// checked.
			await("the playlist", () -> playlist().equals(Arrays.asList("So What", "Freddie Freeloader")) && playing() == 0);
		}
	}

	/** A title with an ampersand and a file's address with a query go to the renderer as well-formed XML. */
	@Test
	public void aTrackWithAnAmpersandInItsTitleAndAddressPlays() throws Exception {
		try (MediaRendererStandIn renderer = new MediaRendererStandIn(49152, 2)) {
			openFolder("12", "Moment's Notice", "Salt & Pepper");
			tap("Salt & Pepper");
			// The address the renderer records keeps its query with a plain ampersand.
			await("the track plays", () -> renderer.actions.equals(Arrays.asList("SetAVTransportURI " + MUSIC + "122.mp3?bitrate=320&format=mp3", "Play"))
					&& renderer.state().equals("PLAYING"));
		}
	}

	@Test
	public void theNextTrackStartsWhenOneEnds() throws Exception {
		try (MediaRendererStandIn renderer = new MediaRendererStandIn(49152, 2)) {
			openFolder("11", "So What", "Freddie Freeloader");
			tap("So What");
			await("the next track", () -> renderer.actions.contains("SetAVTransportURI " + MUSIC + "112.mp3") && playing() == 1);
			assertEquals("PLAYING", renderer.state());
		}
	}

	@Test
	public void heldDownATrackIsAddedToThePlaylistOrPlayedNow() throws Exception {
		try (MediaRendererStandIn renderer = new MediaRendererStandIn(49152, 2)) {
			openFolder("11", "So What", "Freddie Freeloader");
			// Each hold appends its track, so the playlist follows the order of the holds and not
			// the folder's order.
			hold("Freddie Freeloader", "ADDTOPLAYLIST-");
			hold("So What", "ADDTOPLAYLIST-");
			assertEquals(Arrays.asList("Freddie Freeloader", "So What"), playlist());
			assertTrue("nothing played yet", renderer.actions.isEmpty());
			// Holding for a new playlist replaces the list with the track alone and plays it at
			// once.
			hold("So What", "ADDTONEWPLAYLIST-");
			await("played now, alone", () -> renderer.actions.equals(Arrays.asList("SetAVTransportURI " + MUSIC + "111.mp3", "Play"))
					&& playlist().equals(Arrays.asList("So What")));
		}
	}

	@Test
	public void theSkipButtonsPlayTheNextAndTheTrackBefore() throws Exception {
		try (MediaRendererStandIn renderer = new MediaRendererStandIn(49152, 2)) {
			openFolder("11", "So What", "Freddie Freeloader");
			tap("So What");
			await("the track plays", () -> renderer.actions.contains("Play"));
			button("skipforward").performClick();
			await("the next", () -> renderer.actions.contains("SetAVTransportURI " + MUSIC + "112.mp3") && playing() == 1);
			button("skipback").performClick();
			// The expected actions are Set 111 (0), Play (1), Set 112 (2), Play (3), and Set 111
			// again (4), so the track before sits at index 4.
			await("the one before", () -> renderer.actions.lastIndexOf("SetAVTransportURI " + MUSIC + "111.mp3") == 4 && playing() == 0);
		}
	}

	@Test
	public void pastTheEndOfThePlaylistItStartsAgain() throws Exception {
		try (MediaRendererStandIn renderer = new MediaRendererStandIn(49152, 2)) {
			openFolder("11", "So What", "Freddie Freeloader");
			// Skipping forward from the last track wraps around to row 0.
			tap("Freddie Freeloader");
			await("the last track plays", () -> renderer.actions.contains("Play"));
			button("skipforward").performClick();
			await("the first", () -> renderer.actions.contains("SetAVTransportURI " + MUSIC + "111.mp3") && playing() == 0);
		}
	}

	@Test
	public void stopStopsTheRendererAndTheWatch() throws Exception {
		try (MediaRendererStandIn renderer = new MediaRendererStandIn(49152, 2)) {
			openFolder("11", "So What", "Freddie Freeloader");
			tap("So What");
			await("the track plays", () -> renderer.state().equals("PLAYING"));
			button("Stop").performClick();
			await("stopped", () -> renderer.state().equals("STOPPED") && !MyAV.playbackMonitorRunning);
			assertEquals("Stop", renderer.actions.get(renderer.actions.size() - 1));
		}
	}

	@Test
	public void theArtAndTimeOfTheTrackPlayingShow() throws Exception {
		try (MediaRendererStandIn renderer = new MediaRendererStandIn(49152, 2)) {
			openFolder("11", "So What", "Freddie Freeloader");
			tap("So What");
			ImageView art = (ImageView) activity.findViewById(50105);
			// The art's expected height is 59% of the screen height and its width four thirds of
			// that; e.g. 1000 gives 590 by 786, the width truncated from 786.67.
			int height = (int) (MyAV.screenHeight * 0.59);
			await("the album's 4:3 art", () -> art.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) art.getDrawable()).getBitmap().getHeight() == height
					&& ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth() == height * 4 / 3);
			await("the track's time", () -> MyAV.totalTimeView.getText().toString().equals("0:00:02") && MyAV.seekBar.getMax() == 2);
		}
	}

	@Test
	public void anEmptyFolderShowsNothingToPlay() throws Exception {
		openFolder("0", "Music", "Video", "Podcasts", "Door Bell");
		tap("Podcasts");
		// Podcasts is browsed as id "3"; since the empty result changes nothing to wait for, a
		// fixed 500 ms pause and an idle come before checking that both lists are empty.
		await("the folder browsed", () -> server.browsed.contains("3"));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(), items());
		assertEquals(Arrays.asList(), playlist());
	}

	@Test
	public void aRendererThatDoesNotAnswerIsToldAndNothingMoves() throws Exception {
		openFolder("11", "So What", "Freddie Freeloader");
		tap("So What");
		await("told", () -> "The renderer does not answer".equals(ShadowToast.getTextOfLatestToast()));
		Thread.sleep(1000);
		assertEquals(null, MyAV.transportState);
		assertEquals(0, MyAV.currentTrack);
	}
}
