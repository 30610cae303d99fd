package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standins.IscpStandIn;
import standins.TelnetStandIn;

/** The remote screen shows what the receiver stand-ins report, kept up by StatusPoller. */
@RunWith(RobolectricTestRunner.class)
public class LiveStatusTest extends ScreenTest {

	/** Gives back the status state the test changed. */
	@After
	public void giveBack() {
		MyAV.entries = new String[20][200][20];
		AppState.channelBuffers = new StringBuilder[20];
		MyAV.inputTable = new String[7][35];
		MyAV.activeInput = 999;
		MyAV.currentInput = 0;
		MyAV.inputDisplayName = null;
		MyAV.volumeState = new String[] { null, null, "0" };
	}

	/** Adds a device on 127.0.0.1 as discovery does, shows its tab and returns its row. */
	private int show(String model) {
		return show(model, "AVR", null);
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
