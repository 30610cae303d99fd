/*
 * Drives MyAV's remote screen through ScreenTest's show, button and await, and checks what local
 * listeners receive on each transport's port: ISCP and line-based telnet over TCP, HTTP, UDP,
 * WebSocket and Wake-on-LAN. Each test shows its devices first and then finds buttons on the
 * screen. Each test opens its listeners in try-with-resources, so the ports are closed even when
 * an await fails. Sends arrive asynchronously, so each check is an await on a condition rather
 * than an immediate assert. Several tests read or overwrite static state in MyAV and
 * ConnectionState that outlives the test.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standins.HttpDeviceStandIn;
import standins.IscpStandIn;
import standins.TelnetStandIn;
import standins.UdpDeviceStandIn;
import standins.WakeOnLanStandIn;
import standins.WebSocketDeviceStandIn;

/** Buttons on MyAV's remote screen reach the device stand-ins, over each transport. */
@RunWith(RobolectricTestRunner.class)
public class SendCommandTest extends ScreenTest {

	@Test
	public void aTcpDeviceGetsTheCommandInItsPrefixAndSuffix() throws Exception {
		// Both listeners run at once, and both devices are shown, so a tab switch decides which
		// one gets PWON.
		try (IscpStandIn onkyo = new IscpStandIn(60128); TelnetStandIn denon = new TelnetStandIn(23)) {
			show("AVR-X1100W", "AVR", null);
			show("TX-NR509", "AVR", null);
			// With both devices shown, the press goes to the second one shown, the ISCP device, as
			// the first await expects.
			button("PWON").performClick();
			// The ISCP frame the prefix and suffix give, its character codes expanded.
			await("ISCP frame", () -> onkyo.commands.contains("PWR01"));
			// TAB-0 selects the first device shown, the telnet AVR, so the next PWON goes there
			// instead.
			button("TAB-0").performClick();
			button("PWON").performClick();
			// The check is an exact match against a whole recorded line, so any extra characters
			// in the line would fail it.
			await("CR-ended line", () -> denon.lines.contains("PWON"));
		}
	}

	@Test
	public void theLoginSequenceGoesBeforeTheFirstCommand() throws Exception {
		try (TelnetStandIn denon = new TelnetStandIn(23)) {
			show("AVR-X1100W", "AVR", null);
			button("PWON").performClick();
			// Using equals rather than contains also checks the order: the two queries come first,
			// and the command is sent once.
			await("login, then the command", () -> denon.lines.equals(Arrays.asList("PW?", "SI?", "PWON")));
		}
	}

	@Test
	public void aDroppedSocketIsOpenedAgain() throws Exception {
		try (IscpStandIn onkyo = new IscpStandIn(60128)) {
			show("TX-NR509", "AVR", null);
			button("PWON").performClick();
			await("first command", () -> onkyo.commands.contains("PWR01"));
			// Closes the connection from the listener's side while the app still holds its socket.
			onkyo.drop();
			// A write can go out before the drop is seen; the link comes back within a few presses.
			for (int press = 0; press < 4 && !onkyo.commands.contains("PWR00"); press++) {
				button("PWOFF").performClick();
				// Pauses between presses so that a failed write can be noticed before the next
				// press; the loop ends early once PWR00 arrives.
				Thread.sleep(300);
			}
			// A connection count of 2 shows that PWR00 came over a second accepted socket, not the
			// dropped one.
			await("command on a new connection", () -> onkyo.commands.contains("PWR00") && onkyo.connections == 2);
		}
	}

	@Test
	public void anHttpDeviceGetsPostPutAndGet() throws Exception {
		try (HttpDeviceStandIn philips = new HttpDeviceStandIn(1925)) {
			show("55PFS6401", "TV", null);
			button("PWON").performClick();
			// Each recorded request reads as method, path, then body, separated by single spaces.
			await("POST", () -> philips.requests.contains("POST /1/input/key {\"key\":\"Standby\"}"));
			button("MUTE").performClick();
			await("PUT", () -> philips.requests.contains("PUT /1/input/key {\"key\":\"Mute\"}"));
			button("INFO").performClick();
			// GET carries no body, so the recorded string ends with the space after the path.
			await("GET", () -> philips.requests.contains("GET /1/system "));
		}
	}

	@Test
	public void aUdpDeviceGetsADatagram() throws Exception {
		try (UdpDeviceStandIn lightwave = new UdpDeviceStandIn(9760)) {
			show("LW-WIFILINK", "LIGHTS", null);
			button("PWON").performClick();
			// The message id differs on each send, so the datagram is matched by pattern: one or
			// more digits, a comma, then the command.
			await("datagram with a message id", () -> lightwave.datagrams.stream().anyMatch(d -> d.matches("\\d+,!R1D1F1")));
		}
	}

	@Test
	public void aWebSocketDeviceIsConnectedThenGetsItsMessages() throws Exception {
		try (WebSocketDeviceStandIn lg = new WebSocketDeviceStandIn(3000)) {
			// show returns the device index, which the await uses to read
			// ConnectionState.connected.
			int dev = show("55UH6150", "TV", null);
			// This first press opens the connection. When connected turns true, the listener holds
			// only the register message; the second press is the one checked for volumeUp.
			button("VOLUP").performClick();
			await("connected, start-up command sent", () -> ConnectionState.connected[dev]
					&& lg.messages.equals(Arrays.asList("{\"type\":\"register\",\"id\":\"register_0\"}")));
			button("VOLUP").performClick();
			await("message", () -> lg.messages.contains("{\"type\":\"request\",\"uri\":\"ssap://audio/volumeUp\"}"));
		}
	}

	@Test
	public void wakeOnLanGoesToTheBroadcastAddressSetting() throws Exception {
		try (WakeOnLanStandIn card = new WakeOnLanStandIn(7)) {
			// The third argument is the MAC address that the magic packet targets.
			show("KDL-50W805B", "TV", "00:11:22:AA:BB:CC");
			button("PWON").performClick();
			// The listener records the MAC in lower case, while the setting above is in upper
			// case.
			await("magic packet", () -> card.woken.contains("00:11:22:aa:bb:cc"));
		}
	}

	@Test
	public void aHeldButtonRepeatsUntilReleased() throws Exception {
		try (TelnetStandIn denon = new TelnetStandIn(23)) {
			show("AVR-X1100W", "AVR", null);
			View volume = button("VOLUP");
			// The same downTime goes on both events, so the down and the up form one gesture.
			long now = SystemClock.uptimeMillis();
			volume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
			// Held for 450 ms: the first send and one every 150 ms.
			for (int i = 0; i < 3; i++) {
				// Each idleFor moves the main looper's clock 150 ms and runs whatever was
				// scheduled in that time; three steps make 450 ms held.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
			}
			volume.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
			// At least 4 sends: the first on the press, then repeats at 150, 300 and 450 ms.
			await("repeated while held", () -> denon.lines.stream().filter("MVUP"::equals).count() >= 4);
			Thread.sleep(1000);
			long sent = denon.lines.stream().filter("MVUP"::equals).count();
			// Moves the looper clock 600 ms further, four more repeat intervals, so any repeat
			// still scheduled would run and show up in the count.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			Thread.sleep(500);
			assertEquals("no send after release", sent, denon.lines.stream().filter("MVUP"::equals).count());
		}
	}

	@Test
	public void aButtonOfValuesSendsTheNextOnEachTapAndTheOnePickedOnAHold() throws Exception {
		try (TelnetStandIn denon = new TelnetStandIn(23)) {
			int dev = show("AVR-X1100W", "AVR", null);
			// Overwrites two entries of the device's button table with a name and a %@-separated
			// list of three values; showProduct then redraws the screen from the table, where the
			// button is found as [SURROUND].
			MyAV.buttons[dev][2][0] = "SURROUND";
			MyAV.buttons[dev][0][0] = "MSSTEREO%@MSMOVIE%@MSDIRECT";
			activity.showProduct(dev, 0);
			View surround = button("[SURROUND]");
			tap(surround);
			// The first tap opens the connection; the others follow it.
			await("the first value", () -> modes(denon).equals(Arrays.asList("MSSTEREO")));
			List<String> expected = new ArrayList<String>(Arrays.asList("MSSTEREO"));
			// The fourth tap wraps around, so expected ends as STEREO, MOVIE, DIRECT, STEREO.
			for (String next : new String[] { "MSMOVIE", "MSDIRECT", "MSSTEREO" }) {
				tap(surround);
				expected.add(next);
				// The lambda keeps a reference to expected, so each await compares against the
				// list including the value just added.
				await("each value in turn, round to the first", () -> modes(denon).equals(expected));
			}
			long now = SystemClock.uptimeMillis();
			surround.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
			// Holds without releasing. Each round sleeps 100 ms of real time and advances the
			// looper 250 ms, for at most 40 rounds, until the popup shows.
			for (int i = 0; i < 40 && (MyAV.popupDialog == null || !MyAV.popupDialog.isShowing()); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			}
			surround.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
			// Item 2 is the third value, MSDIRECT.
			shadowOf((AlertDialog) MyAV.popupDialog).clickOnItem(2);
			// The exact five-entry list shows that the hold itself sent nothing; the only new
			// value is the one picked.
			await("the value picked", () -> modes(denon).equals(Arrays.asList("MSSTEREO", "MSMOVIE", "MSDIRECT", "MSSTEREO", "MSDIRECT")));
		}
	}

	/**
	 * Down and up share one timestamp, so no hold time passes and the touch counts as a tap.
	 */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The sound modes the receiver got, in order. */
	private static List<String> modes(TelnetStandIn denon) {
		// The MS prefix filter drops the login queries (PW?, SI?) and power commands, leaving only
		// the sound modes.
		return denon.lines.stream().filter(line -> line.startsWith("MS")).collect(Collectors.toList());
	}

	@Test
	public void aTypedChannelNumberArrives() throws Exception {
		try (HttpDeviceStandIn philips = new HttpDeviceStandIn(1925)) {
			int dev = show("55PFS6401", "TV", null);
			for (String key : new String[] { "1", "0", "5" }) {
				button(key).performClick();
				// Each digit makes one request, so the typed-key count tracks the request count:
				// 1, 2, then 3.
				await("digit " + key, () -> philips.requests.size() == MyAV.typedKeyCount);
			}
			assertEquals("105", MyAV.typedKeys[0] + MyAV.typedKeys[1] + MyAV.typedKeys[2]);
			button("CURSORENTER").performClick();
			// Enter makes the fourth request and empties the typed-key buffer.
			await("enter", () -> philips.requests.size() == 4);
			assertEquals(0, MyAV.typedKeyCount);
			// A channel tile sends its number the same way.
			activity.sendChannel("BBC One---CHSEND---0105", dev);
			// The tile string carries 0105 after its ---CHSEND--- marker. It must produce four
			// more requests, 8 in all.
			await("tile", () -> philips.requests.size() == 8);
			// The tile's four requests equal the typed ones (1, 0, 5, enter), so the leading zero
			// of 0105 is not sent.
			assertEquals(philips.requests.subList(0, 4), philips.requests.subList(4, 8));
			// Request 2 is the third digit, sent as Digit5.
			assertEquals("POST /1/input/key {\"key\":\"Digit5\"}", philips.requests.get(2));
		}
	}

	@Test
	public void typedTextArrives() throws Exception {
		try (WebSocketDeviceStandIn lg = new WebSocketDeviceStandIn(3000)) {
			int dev = show("55UH6150", "TV", null);
			// This press only opens the WebSocket connection that the text will travel over.
			button("VOLUP").performClick();
			await("connected", () -> ConnectionState.connected[dev]);
			button("KEYBOARDINPUT").performClick();
			await("text dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "Enter Text".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText("hello");
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			await("text", () -> lg.messages.contains("{\"type\":\"request\",\"uri\":\"ssap://com.webos.service.ime/insertText\",\"payload\":{\"text\":\"hello\"}}"));
		}
	}

	@Test
	public void powerAllReachesEveryDevice() throws Exception {
		try (IscpStandIn onkyo = new IscpStandIn(60128); TelnetStandIn denon = new TelnetStandIn(23);
				HttpDeviceStandIn philips = new HttpDeviceStandIn(1925); UdpDeviceStandIn lightwave = new UdpDeviceStandIn(9760);
				WakeOnLanStandIn card = new WakeOnLanStandIn(7)) {
			show("TX-NR509", "AVR", null);
			show("55PFS6401", "TV", null);
			show("LW-WIFILINK", "LIGHTS", null);
			show("KDL-50W805B", "TV", "00:11:22:AA:BB:CC");
			show("AVR-X1100W", "AVR", null);
			// Five listeners are open. The power-on must reach all of them, and the Wake-on-LAN
			// listener must get exactly one packet.
			button("ALLPOWERON").performClick();
			await("every device on", () -> onkyo.commands.contains("PWR01") && denon.lines.contains("PWON")
					&& philips.requests.contains("POST /1/input/key {\"key\":\"Standby\"}")
					&& lightwave.datagrams.stream().anyMatch(d -> d.endsWith(",!R1D1F1")) && card.woken.size() == 1);
			// A macro of the ALLPOWER=<steps>=<wol>=<delay> form: each step on every device that has it.
			button("ALLPOWER=PWOFF=null=50").performClick();
			// The same PWOFF step becomes each device's own command: PWR00, PWSTANDBY, or F0 in
			// the datagram. The off check covers only these three devices.
			await("every device off", () -> onkyo.commands.contains("PWR00") && denon.lines.contains("PWSTANDBY")
					&& lightwave.datagrams.stream().anyMatch(d -> d.endsWith(",!R1D1F0")));
		}
	}

	@Test
	public void theNotificationRemoteSendsItsButtons() throws Exception {
		try (TelnetStandIn denon = new TelnetStandIn(23)) {
			int dev = show("AVR-X1100W", "AVR", null);
			ServiceController<NoteListener> remote = Robolectric.buildService(NoteListener.class,
					new Intent(activity, NoteListener.class).putExtra("device", dev)).create().startCommand(0, 1);
			Notification shown = shadowOf(remote.get()).getLastForegroundNotification();
			assertEquals("On", shown.actions[0].title);
			assertEquals(3, shown.actions.length);
			// Replays the first action's saved intent into the same service with startId 2, as
			// tapping the On action would.
			remote.withIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
			await("login, then the command", () -> denon.lines.equals(Arrays.asList("PW?", "SI?", "PWON")));
		}
	}

	@Test
	public void anUnknownDeviceIndexSendsNothing() throws Exception {
		try (TelnetStandIn denon = new TelnetStandIn(23)) {
			int dev = show("AVR-X1100W", "AVR", null);
			// Indexes 999, dev + 1 (one past the last shown) and -1 name no shown device.
			MyAV.sendCommand(activity, "PWON;Dc13;", 999, "PWON", 9999, null);
			MyAV.sendCommand(activity, "PWON;Dc13;", dev + 1, "PWON", 9999, null);
			MyAV.sendCommand(activity, "PWON;Dc13;", -1, "PWON", 9999, null);
			Thread.sleep(300);
			// After 300 ms no connection was accepted, so none of the three calls reached the
			// listener.
			assertEquals(0, denon.connections);
			// The same arguments with the shown index go through, so only the index decided the
			// earlier outcome.
			MyAV.sendCommand(activity, "PWON;Dc13;", dev, "PWON", 9999, null);
			await("the known device", () -> denon.lines.contains("PWON"));
		}
	}
}
