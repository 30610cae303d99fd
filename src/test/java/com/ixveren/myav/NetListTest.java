package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.BindException;
import java.util.Arrays;
import java.util.List;

import standins.DenonNetAudioStandIn;
import standins.MediaServerStandIn;

/** Lists opened from the remote screen: a receiver's net audio list and a media server's folders. */
@RunWith(RobolectricTestRunner.class)
public class NetListTest extends ScreenTest {

	private int rows;

	@Before
	public void countRows() {
		rows = MyAV.deviceUuids.size();
	}

	/** Gives back the shared state the test changed. */
	@After
	public void giveBack() {
		MyAV.screenDepth = 0;
		MyAV.dlnaDisplayMode = null;
		MyAV.responseXml = null;
		MyAV.dlnaServerUrl = null;
		MyAV.dlnaFolders.clear();
		MyAV.artAspectRatio = 0;
		MyAV.screenMode = 0;
		MyAV.deviceUuids.subList(rows, MyAV.deviceUuids.size()).clear();
		for (List<?> list : MyAV.rowLists()) {
			list.subList(rows, list.size()).clear();
		}
	}

	/** Adds the Denon receiver on 127.0.0.1 as discovery does, shows its tab and returns its row. */
	private int showReceiver() {
		activity.addUpnpDevice("127.0.0.1", "AVR-X2300W", "AVR", null, "uuid-denon", null, null, null, false, 0);
		int dev = 0;
		while (!"AVR-X2300W".equals(MyAV.deviceSettings[dev][1])) {
			dev++;
		}
		activity.showProduct(dev, 0);
		return dev;
	}

	/** Opens the receiver's net list with a tap on its NET input, and waits for its top list. */
	private void openList() throws Exception {
		int dev = showReceiver();
		// A key pause long enough for a loaded machine to send each cursor key before the list is read.
		MyAV.deviceSettings[dev][20] = "300";
		button("[NET]").performClick();
		await("the list's two pages", () -> items().equals(TOP));
	}

	/** The receiver stand-in, tried once more while another test holds a port. */
	private static DenonNetAudioStandIn receiver() throws Exception {
		try {
			return new DenonNetAudioStandIn(80, 23);
		} catch (BindException e) {
			Thread.sleep(5000);
			return new DenonNetAudioStandIn(80, 23);
		}
	}

	private static final List<String> TOP = Arrays.asList("Favorites", "Internet Radio", "Media Server", "USB", "Spotify", "Pandora", "SiriusXM",
			"Flickr", "Last.fm");
	private static final List<String> RADIO = Arrays.asList("Jazz", "News", "Local", "Search");

	@Test
	public void theNetButtonShowsTheReceiversListPageByPage() throws Exception {
		try (DenonNetAudioStandIn denon = receiver()) {
			openList();
			assertTrue(denon.lines.contains("SINET"));
			assertEquals("the cursor went down a page", 7, denon.lines.stream().filter("MNCDN"::equals).count());
		}
	}

	@Test
	public void aFolderOpensGoesBackAndAStationPlaysWithItsTitleAndArt() throws Exception {
		try (DenonNetAudioStandIn denon = receiver()) {
			openList();
			entry("Internet Radio").performClick();
			await("the Internet Radio folder", () -> items().equals(RADIO));
			button("RETURN").performClick();
			await("the top again", () -> items().equals(TOP));
			assertTrue(denon.lines.contains("MNRTN"));
			entry("Favorites").performClick();
			await("the Favorites folder", () -> items().equals(Arrays.asList("Jazz FM", "Radio Swiss Classic")));
			entry("Radio Swiss Classic").performClick();
			ImageView art = activity.findViewById(50105);
			await("the station's 2:1 art", () -> art.getBackground() instanceof BitmapDrawable && MyAV.artAspectRatio == 2.0);
			// Album, artist and title, which the receiver's on-screen lines (NSE) give as the service, the folder and the station.
			TextView title = activity.findViewById(50104);
			await("the station's title", () -> title.getText().toString().equals("Favorites - Favorites - Radio Swiss Classic"));
		}
	}

	@Test
	public void anEmptyFolderShowsNothingAndALongOneItsLastPage() throws Exception {
		try (DenonNetAudioStandIn denon = receiver()) {
			openList();
			entry("Media Server").performClick();
			await("the empty folder read", () -> items().isEmpty() && MyAV.responseXml.contains("<text id=\"title\">Media Server</text>"));
			button("RETURN").performClick();
			await("the top again", () -> items().equals(TOP));
			entry("Internet Radio").performClick();
			await("the Internet Radio folder", () -> items().equals(RADIO));
			entry("Local").performClick();
			await("the last of three pages", () -> items().size() == 16 && items().get(15).equals("Local 16"));
		}
	}

	@Test
	public void aKeywordSearchListsTheMatchingStationsAndNoMatchNothing() throws Exception {
		try (DenonNetAudioStandIn denon = receiver()) {
			openList();
			entry("Internet Radio").performClick();
			await("the Internet Radio folder", () -> items().equals(RADIO));
			search("jazz");
			await("the stations named jazz", () -> items().equals(Arrays.asList("Jazz FM", "Smooth Jazz")));
			button("RETURN").performClick();
			await("the Internet Radio folder again", () -> items().equals(RADIO));
			search("opera");
			await("no match read", () -> items().isEmpty() && MyAV.responseXml.contains("Search: opera"));
		}
	}

	/** Taps the search entry and sends the keyword with the search dialog's OK. */
	private void search(String keyword) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		entry("Search").performClick();
		await("the search dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText(keyword);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theDlnaButtonOpensTheDefaultServersSavedFolder() throws Exception {
		try (MediaServerStandIn server = new MediaServerStandIn(8200)) {
			showReceiver();
			// The media server as discovery lists it, chosen as the default server with Music as its folder.
			MyAV.deviceUuids.add("uuid:media-server");
			int row = MyAV.deviceUuids.size() - 1;
			MyAV.deviceHandled.set(row, "Y");
			MyAV.deviceIps.set(row, "127.0.0.1:8200");
			MyAV.deviceServiceUrls.set(row, MediaServerStandIn.CONTROL_PATH);
			MyAV.deviceMacs.set(row, "00:11:22:33:44:66");
			activity.saveSetting("DLNASERVER", "DEFAULT", "uuid:media-server00:11:22:33:44:66");
			activity.saveSetting("DEFDLNAFOLDER", "uuid:media-server00:11:22:33:44:66", "1");
			button("NOCODE-DLNA").performClick();
			await("the Music folder", () -> items().equals(Arrays.asList("Kind of Blue", "Blue Train")));
			assertEquals(Arrays.asList("1"), server.browsed);
		}
	}
}
