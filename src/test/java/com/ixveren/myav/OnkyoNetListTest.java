/*
 * Tests the net list of an Onkyo receiver that is reached over ISCP through an IscpStandIn on port
 * 60128. The tests fill its tree, show a receiver model and tap the TUNEIN input. They then follow
 * the list through items(), entry() and the RETURN button, and check the commands the receiver
 * received. The tree maps a folder name, or "" for the top, to its entries. The first character of
 * each entry is not shown in the list. giveBack clears the MyAV statics that the browsing fills
 * in.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standins.IscpStandIn;

/** An Onkyo receiver's net list on the remote screen: browsing its folders and playing an item. */
@RunWith(RobolectricTestRunner.class)
public class OnkyoNetListTest extends ScreenTest {

	/** Gives back the shared state the test changed. */
	@After
	public void giveBack() {
		// Fresh empty tables replace the ones the test filled, so the next test starts without
		// them.
		MyAV.entries = new String[20][200][20];
		AppState.channelBuffers = new StringBuilder[20];
		MyAV.lastOnkyoCode = null;
		MyAV.dlnaDisplayMode = null;
		MyAV.responseXml = null;
		MyAV.netUpdateData = null;
		MyAV.guiState = 0;
		MyAV.browseMode = 0;
		MyAV.loadAbort = 0;
		MyAV.artAspectRatio = 0;
	}

	/** The receiver stand-in on the ISCP port, waited for while another test holds the port. */
	private static IscpStandIn receiver() throws Exception {
		// The same helper is used again for the art port in the second test.
		return onPort(() -> new IscpStandIn(60128));
	}

	/** Opens the net list of the receiver stand-in, as the model given, with a tap on its TuneIn input. */
	private void openList(IscpStandIn onkyo, String model, List<String> top) {
		// The empty key is the top list. Jazz is the only folder given entries up front.
		onkyo.tree.put("", top);
		onkyo.tree.put("Jazz", Arrays.asList("MJazz24", "MSwiss Jazz"));
		show(model, "AVR", null);
		button("[TUNEIN]").performClick();
	}

	@Test
	public void theNetListOpensEntersAFolderAndPlaysAnItemWithItsArt() throws Exception {
		try (IscpStandIn onkyo = receiver()) {
			openList(onkyo, "TX-NR616", Arrays.asList("FJazz", "FNews", "MBBC World Service"));
			await("the top of the list", () -> items().equals(Arrays.asList("Jazz", "News", "BBC World Service")));
			entry("Jazz").performClick();
			await("the Jazz folder", () -> items().equals(Arrays.asList("Jazz24", "Swiss Jazz")));
			entry("Swiss Jazz").performClick();
			await("what plays", () -> ((TextView) activity.findViewById(50104)).getText().toString().matches(".*Jazz - .*Swiss Jazz"));
			// The receiver must have received both of these commands while the folder was entered
			// and the item played.
			assertTrue(onkyo.commands.containsAll(Arrays.asList("NLAI000000----", "NLAI000001----")));
			// A 2012 model, whose art the receiver sends in NJA packets.
			ImageView art = activity.findViewById(50105);
			await("the item's 2:1 art", () -> art.getBackground() instanceof BitmapDrawable && MyAV.artAspectRatio == 2.0);
		}
	}

	@Test
	public void backShowsTheParentListAndWhatPlaysShowsItsArt() throws Exception {
		try (IscpStandIn onkyo = receiver()) {
			// Reuses onPort to open the art server on port 80, returning the same receiver object.
			onPort(() -> {
				onkyo.serveArt(80);
				return onkyo;
			});
			// A 2014 model, whose art the receiver serves over HTTP.
			openList(onkyo, "TX-NR636", Arrays.asList("FJazz", "FNews", "MBBC World Service"));
			await("the top of the list", () -> items().equals(Arrays.asList("Jazz", "News", "BBC World Service")));
			entry("Jazz").performClick();
			await("the Jazz folder", () -> items().equals(Arrays.asList("Jazz24", "Swiss Jazz")));
			button("RETURN").performClick();
			await("the top again", () -> items().equals(Arrays.asList("Jazz", "News", "BBC World Service")));
			assertTrue(onkyo.commands.contains("NTCRETURN"));
			entry("BBC World Service").performClick();
			ImageView art = activity.findViewById(50105);
			await("the station's 2:1 art", () -> art.getBackground() instanceof BitmapDrawable && MyAV.artAspectRatio == 2.0);
		}
	}

	/** The search dialog shown, or null. */
	private static AlertDialog searchDialog() {
		// Returns the first dialog that is showing, is an AlertDialog and is titled "Search " with
		// the trailing space. It returns null when none is shown.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog && "Search ".equals(shadowOf((AlertDialog) dialog).getTitle())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** Selects the search entry and confirms the keyword in the search dialog the app shows. */
	private void search(String keyword) throws Exception {
		// The search entry is only reachable once the top list that holds it is shown.
		await("the top of the list", () -> items().equals(Arrays.asList("Jazz", "Search", "BBC World Service")));
		entry("Search").performClick();
		await("the search dialog", () -> searchDialog() != null);
		AlertDialog dialog = searchDialog();
		((EditText) shadowOf(dialog).getView()).setText(keyword);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aKeywordSearchShowsTheMatchingItemsAndNoneForNoMatch() throws Exception {
		try (IscpStandIn onkyo = receiver()) {
			openList(onkyo, "TX-NR616", Arrays.asList("FJazz", "SSearch", "MBBC World Service"));
			// The keyword is sent exactly as typed: the next check expects "NKYjAZZ" with its
			// mixed case. The matches still include both Jazz items.
			search("jAZZ");
			await("the matching items", () -> items().equals(Arrays.asList("Jazz24", "Swiss Jazz")));
			assertTrue(onkyo.commands.contains("NKYjAZZ"));
			button("RETURN").performClick();
			search("polka");
			// Waits on the command as well as the empty list, since the list is also empty before
			// the answer arrives.
			await("no items", () -> onkyo.commands.contains("NKYpolka") && items().isEmpty());
		}
	}

	@Test
	public void anEmptyFolderShowsNoEntriesAndALongListItsLastPage() throws Exception {
		try (IscpStandIn onkyo = receiver()) {
			// One folder plus 26 stations gives 27 entries. That is more than one page, so both
			// pages must be fetched.
			List<String> stations = new ArrayList<String>(Arrays.asList("FJazz"));
			for (int i = 1; i <= 26; i++) {
				stations.add("MStation " + i);
			}
			openList(onkyo, "TX-NR616", stations);
			// Reaching 27 entries with "Station 26" last shows that the second page was appended
			// after the first.
			await("both pages", () -> items().size() == 27
					&& items().get(26).equals("Station 26"));
			assertTrue("the second page asked from 25", onkyo.commands.contains("NLAL00000000190019"));
			// Replaced before the tap, so the folder the app opens is empty.
			onkyo.tree.put("Jazz", new ArrayList<String>());
			entry("Jazz").performClick();
			await("the empty folder", () -> items().isEmpty());
		}
	}
}
