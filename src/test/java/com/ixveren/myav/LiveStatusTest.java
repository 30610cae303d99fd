package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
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
import java.util.Arrays;
import java.util.concurrent.Callable;

import standins.IscpStandIn;
import standins.TelnetStandIn;

/** The remote screen shows what the receiver stand-ins report, kept up by StatusPoller. */
@RunWith(RobolectricTestRunner.class)
public class LiveStatusTest {

	private MyAV activity;

	@Before
	public void start() throws Exception {
		// Pollers left by the screens of other tests end (one cycle is at most about a second),
		// so that only this screen's poller takes the changed values.
		MyAV.pollingEnabled = false;
		Thread.sleep(1500);
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
				.putString("EULA@NOMODEL", "OK").putString("HOSTADDRESS", "127.0.0.1").commit();
		AppState.stopFlag = 0;
		MyAV.runState = 0;
		MyAV.deviceSettings = new String[20][60];
		MyAV.buttons = new String[20][20][400];
		MyAV.entries = new String[20][200][20];
		AppState.channelBuffers = new StringBuilder[20];
		MyAV.currentDevice = 999;
		MyAV.selectedDevice = 999;
		MyAV.installedVersion = 0;
		MyAV.sockets = new Socket[20];
		MyAV.connectionStates = new String[20][1][12];
		@SuppressWarnings("unchecked")
		ActivityController<MyAV>[] holder = new ActivityController[1];
		activity = RemoteScreenTest.start(holder);
	}

	/** Ends the poller and the links, then leaves the state as a new process has it. */
	@After
	public void stop() throws Exception {
		MyAV.pollingEnabled = false;
		for (int i = 0; i < 100 && MyAV.threadAlive; i++) {
			Thread.sleep(20);
		}
		MyAV.runState = 10;
		AppState.stopFlag = 1;
		for (Socket socket : MyAV.sockets) {
			if (socket != null) {
				socket.close();
			}
		}
		Thread.sleep(200);
		MyAV.entries = new String[20][200][20];
		AppState.channelBuffers = new StringBuilder[20];
		MyAV.inputTable = new String[7][35];
		MyAV.activeInput = 999;
		MyAV.currentInput = 0;
		MyAV.inputDisplayName = null;
		MyAV.volumeState = new String[] { null, null, "0" };
		AppState.stopFlag = 0;
		MyAV.runState = 0;
	}

	/** Adds a device on 127.0.0.1 as discovery does, shows its tab and returns its row. */
	private int show(String model) {
		activity.addUpnpDevice("127.0.0.1", model, "AVR", null, "uuid-" + model, null, null, null, false, 0);
		int dev = 0;
		while (!model.equals(MyAV.deviceSettings[dev][1])) {
			dev++;
		}
		activity.showProduct(dev, 0);
		return dev;
	}

	private View button(String tag) {
		return activity.findViewById(R.id.main).findViewWithTag(tag);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	/** Whether the view shows the status image of that name. */
	private boolean shows(int id, String image) {
		Drawable background = activity.findViewById(id).getBackground();
		return background instanceof BitmapDrawable && ((BitmapDrawable) background).getBitmap() != null
				&& ((BitmapDrawable) background).getBitmap() == MyAV.loadBitmap("images/" + image, MyAV.dataPath + "images/" + image);
	}

	/** Runs the main looper and waits, up to eight seconds, until the condition holds. */
	private static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(what, condition.call());
	}

	@Test
	public void theScreenShowsTheReceiversPowerInputAndVolume() throws Exception {
		try (IscpStandIn onkyo = new IscpStandIn(60128)) {
			onkyo.power = "01";
			onkyo.input = "23";
			show("TX-NR616");
			await("volume", () -> text(50026).equals("40"));
			await("input", () -> text(50028).equals("TV/CD"));
			await("power on", () -> shows(activity.powerIds[0], "power_on.png"));
			assertTrue(onkyo.commands.containsAll(Arrays.asList("PWRQSTN", "SLIQSTN", "MVLQSTN", "AMTQSTN")));
		}
	}

	@Test
	public void volumeUpOnTheScreenChangesTheReceiverAndTheScreenShowsIt() throws Exception {
		try (TelnetStandIn denon = new TelnetStandIn(23)) {
			denon.power = "ON";
			show("AVR-X2000");
			// Denon's 0-98 is shown in dB by the clean-up job MATHS-80.
			await("volume", () -> text(50026).equals("-35"));
			button("VOLUP").performClick();
			await("the receiver's volume", () -> denon.volume == 46);
			await("the new volume", () -> text(50026).equals("-34"));
		}
	}

	@Test
	public void powerOffShowsOff() throws Exception {
		try (IscpStandIn onkyo = new IscpStandIn(60128)) {
			onkyo.power = "01";
			int dev = show("TX-NR616");
			await("power on", () -> shows(activity.powerIds[0], "power_on.png"));
			button("PWOFF").performClick();
			await("power off", () -> shows(activity.powerIds[0], "power_off.png"));
			assertEquals("00", onkyo.power);
			assertEquals("PWOFF", MyAV.deviceSettings[dev][19]);
		}
	}

	@Test
	public void aCleanUpJobConvertsTheHexVolume() throws Exception {
		try (IscpStandIn onkyo = new IscpStandIn(60128)) {
			onkyo.volume = 0x2A;
			show("TX-NR616");
			await("hex 2A shown as 42", () -> text(50026).equals("42"));
		}
	}

	@Test
	public void aChangedInputMovesTheHighlightedInputButton() throws Exception {
		try (IscpStandIn onkyo = new IscpStandIn(60128)) {
			show("TX-NR616");
			// BD/DVD!SLI10 is tile 50200, TV/CD!SLI23 tile 50202.
			await("first input highlighted", () -> shows(50200, "btn_inputs.png"));
			activity.findViewById(50202).performClick();
			await("the receiver's input", () -> onkyo.input.equals("23"));
			await("highlight moved", () -> shows(50202, "btn_inputs.png") && shows(50200, "btn_input.png"));
			assertEquals("TV/CD", text(50028));
		}
	}

	@Test
	public void nothingIsUpdatedWhileStopped() throws Exception {
		try (IscpStandIn onkyo = new IscpStandIn(60128)) {
			show("TX-NR616");
			await("volume", () -> text(50026).equals("40"));
			// stopFlag 10 pauses the screen updates, as an open code dialog does.
			AppState.stopFlag = 10;
			button("VOLUP").performClick();
			await("the receiver's volume", () -> onkyo.volume == 0x29);
			for (int i = 0; i < 75; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals("40", text(50026));
			AppState.stopFlag = 11;
			await("updated again", () -> text(50026).equals("41"));
		}
	}
}
