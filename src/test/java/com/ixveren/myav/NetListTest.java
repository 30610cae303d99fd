package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixveren.myav_pioneer_trial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standins.DenonNetAudioStandIn;
import standins.MediaServerStandIn;

/** Lists opened from the remote screen: a receiver's net audio list and a media server's folders. */
@RunWith(RobolectricTestRunner.class)
public class NetListTest {

	private MyAV activity;
	private int rows;

	@Before
	public void start() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
				.putString("EULA@NOMODEL", "OK").putString("HOSTADDRESS", "127.0.0.1").commit();
		AppState.stopFlag = 0;
		MyAV.runState = 0;
		MyAV.deviceSettings = new String[20][60];
		MyAV.buttons = new String[20][20][400];
		MyAV.currentDevice = 999;
		MyAV.selectedDevice = 999;
		MyAV.installedVersion = 0;
		MyAV.sockets = new Socket[20];
		rows = MyAV.deviceUuids.size();
		@SuppressWarnings("unchecked")
		ActivityController<MyAV>[] holder = new ActivityController[1];
		activity = RemoteScreenTest.start(holder);
	}

	/** Stops what the test started and gives back the shared state it changed. */
	@After
	public void stop() throws Exception {
		MyAV.runState = 10;
		AppState.stopFlag = 1;
		for (Socket socket : MyAV.sockets) {
			if (socket != null) {
				socket.close();
			}
		}
		Thread.sleep(200);
		AppState.stopFlag = 0;
		MyAV.runState = 0;
		MyAV.inputTable = new String[7][35];
		MyAV.screenDepth = 0;
		MyAV.dlnaDisplayMode = null;
		MyAV.responseXml = null;
		MyAV.dlnaServerUrl = null;
		MyAV.dlnaFolders.clear();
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

	private View button(String tag) {
		return activity.findViewById(R.id.main).findViewWithTag(tag);
	}

	/** The texts in a view, in order. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Runs the main looper and waits, up to fifteen seconds, until the condition holds. */
	private static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 750 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(what, condition.call());
	}

	@Test
	public void theNetButtonShowsTheReceiversListPageByPage() throws Exception {
		try (DenonNetAudioStandIn denon = new DenonNetAudioStandIn(80, 23)) {
			int dev = showReceiver();
			// The inputs of column 9 as the input setup lays them out, and the on-screen list
			// (column 33), which no product column holds yet.
			String[] inputs = MyAV.deviceSettings[dev][9].split(";");
			for (int i = 0; i < inputs.length; i++) {
				MyAV.inputTable[0][i] = inputs[i].split("!")[0];
				MyAV.inputTable[1][i] = inputs[i].split("!")[1];
			}
			MyAV.deviceSettings[dev][33] = "$GUI";
			button("NET").performClick();
			await("the list's two pages", () -> texts(activity.findViewById(50100)).equals(Arrays.asList("Favorites", "Internet Radio",
					"Media Server", "USB", "Spotify", "Pandora", "SiriusXM", "Flickr", "Last.fm")));
			assertTrue(denon.lines.contains("SINET"));
			assertEquals("the cursor went down a page", 7, denon.lines.stream().filter("MNCDN"::equals).count());
		}
	}

	@Test
	public void theDlnaButtonListsTheMediaServersRootFolder() throws Exception {
		try (MediaServerStandIn server = new MediaServerStandIn(8200)) {
			showReceiver();
			// The media server as discovery lists it, chosen as the default server.
			MyAV.deviceUuids.add("uuid:media-server");
			int row = MyAV.deviceUuids.size() - 1;
			MyAV.deviceHandled.set(row, "Y");
			MyAV.deviceIps.set(row, "127.0.0.1:8200");
			MyAV.deviceServiceUrls.set(row, MediaServerStandIn.CONTROL_PATH);
			MyAV.dlnaFriendlyNames.set(row, "Media");
			MyAV.dlnaMacs.set(row, "00:11:22:33:44:66");
			activity.saveSetting("DLNASERVER", "DEFAULT", "Media00:11:22:33:44:66");
			button("NOCODE-DLNA").performClick();
			await("the root folder", () -> texts(activity.findViewById(50100)).equals(Arrays.asList("Music", "Video", "Podcasts", "Door Bell")));
			assertEquals(Arrays.asList("0"), server.browsed);
		}
	}
}
