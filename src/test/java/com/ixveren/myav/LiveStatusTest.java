package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import standins.IscpStandIn;
import standins.TelnetStandIn;

/** The remote screen shows what the receiver stand-ins report, kept up by StatusPoller. */
@RunWith(RobolectricTestRunner.class)
public class LiveStatusTest extends ScreenTest {

	/** Gives back the status state the test changed. */
	@After
	public void giveBack() {
		// New empty arrays drop every entry and channel buffer the test filled.
		MyAV.entries = new String[20][200][20];
		AppState.channelBuffers = new StringBuilder[20];
		MyAV.currentInput = 0;
		MyAV.inputDisplayName = null;
		MyAV.volumeState = new String[] { null, null, "0" };
		MyAV.dspMode = null;
		MyAV.audioInfo = "";
		MyAV.dspLabel = null;
		MyAV.frontDisplayText = null;
		MyAV.lastOnkyoCode = null;
		MyAV.discLabel = null;
		// Undoes the GB country code that the TV channel test sets.
		MyAV.countryCode = "";
		MyAV.channelTable = null;
		MyAV.channelCount = 0;
	}

	/** Adds a device on 127.0.0.1 as discovery does, shows its tab and returns its row. */
	private int show(String model) {
		// Receivers are shown as type AVR, with no third argument.
		return show(model, "AVR", null);
	}

	private String text(int id) {
		// Trimmed, so spaces around a shown value do not fail the comparisons.
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	/** Whether the view shows the status image of that name (or that path in the data folder). */
	private boolean shows(int id, String image) {
		// A bare name is looked up under images, so "power_on.png" becomes "images/power_on.png",
		// while "channellogos/bbc_two.png" is used as given.
		String path = image.contains("/") ? image : "images/" + image;
		Drawable background = activity.findViewById(id).getBackground();
		// The bitmaps are compared by reference: the check holds only when the view shows the very
		// object loadBitmap returns for that path.
		return background instanceof BitmapDrawable && ((BitmapDrawable) background).getBitmap() != null
				&& ((BitmapDrawable) background).getBitmap() == MyAV.loadBitmap(path, MyAV.dataPath + path);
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
			// One press raises the receiver from 45, shown as -35, to 46; 46 less 80 gives the -34
			// awaited next.
			await("the receiver's volume", () -> denon.volume == 46);
			await("the new volume", () -> text(50026).equals("-34"));
		}
	}

	@Test
	public void theValuesShowAgainOnEveryRebuildOfTheScreen() throws Exception {
		try (IscpStandIn onkyo = new IscpStandIn(60128)) {
			onkyo.volume = 27;
			int dev = show("TX-NR616");
			int other = show("55PFS6401", "TV", null);
			button("TAB-" + dev).performClick();
			await("volume", () -> text(50026).equals("27"));
			// Opening the device settings and going home rebuilds the screen, and the values must
			// come back with no new change at the receiver.
			tapDeviceSettings(dev);
			button("AVHOME").performClick();
			await("home, the volume and input", () -> text(50026).equals("27") && text(50028).equals("BD/DVD"));
			// Leaving for the other device's tab and returning rebuilds the screen once more.
			button("TAB-" + other).performClick();
			button("TAB-" + dev).performClick();
			await("its tab again, the volume and input", () -> text(50026).equals("27") && text(50028).equals("BD/DVD"));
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
			// Column 19 of the row keeps the last power command sent.
			assertEquals("00", onkyo.power);
			assertEquals("PWOFF", MyAV.deviceSettings[dev][19]);
		}
	}

	@Test
	public void inZone2TheScreenShowsAndSwitchesTheZonesPower() throws Exception {
		try (TelnetStandIn denon = new TelnetStandIn(23)) {
			denon.power = "ON";
			show("AVR-X2000");
			await("main zone on", () -> shows(activity.powerIds[0], "power_on.png"));
			button("ZONE-2").performClick();
			// The zone's query Z2? and its reply Z2OFF, read back as the main zone's PWOFF.
			await("zone 2 off", () -> shows(activity.powerIds[0], "power_off.png"));
			button("PWON").performClick();
			await("the zone's power", () -> denon.zone2.equals("ON"));
			await("zone 2 on", () -> shows(activity.powerIds[0], "power_on.png"));
			// The main zone stays on: only the zone's own power was switched.
			assertEquals("ON", denon.power);
		}
	}

	@Test
	public void theCodecLogoFollowsTheIncomingAudioAndTheLastMatchWins() throws Exception {
		try (IscpStandIn onkyo = new IscpStandIn(60128)) {
			onkyo.audio = "HDMI 1,Dolby Digital,48 kHz,5.1 ch";
			show("TX-NR616");
			await("Dolby Digital", () -> shows(50029, "dolbydigital.png"));
			// "DTS" matches too; the later DTS-HD check wins.
			onkyo.audio = "HDMI 1,DTS-HD MSTR,48 kHz,7.1 ch";
			await("DTS-HD", () -> shows(50029, "dtshd.png"));
		}
	}

	@Test
	public void aCleanUpJobConvertsTheHexVolume() throws Exception {
		try (IscpStandIn onkyo = new IscpStandIn(60128)) {
			// 0x2A is 42 in decimal, so the screen must show the converted value, not "2A".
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
			// The receiver still takes the press: 0x29, one above the 40 shown.
			await("the receiver's volume", () -> onkyo.volume == 0x29);
			// About 1.5 s of idling the main looper gives the poller many chances to update the
			// view; it must still show 40.
			for (int i = 0; i < 75; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals("40", text(50026));
			// Setting 11 resumes the updates, and the held volume of 41 appears.
			AppState.stopFlag = 11;
			await("updated again", () -> text(50026).equals("41"));
		}
	}

	@Test
	public void eachCleanUpJobConvertsTheSoundModeLine() throws Exception {
		try (TelnetStandIn denon = new TelnetStandIn(23)) {
			show("AVR-X3000");
			// The receiver's reply, and the sound mode line its status row's clean-up job makes of it.
			String[][] replies = { { "ALTER0302", "Surround" }, { "TIME0A0203", "10:02:03" }, { "PLAY 07 12345", "Track 7 2:03:45" },
					{ "HEX4869", "Hi" }, { "LEVEL250", "25.5" }, { "NAMEDOLBY__PL2", "DOLBY PL2" } };
			// Each reply is set in turn, and the status line is awaited before the next one, so
			// every clean-up job is checked on its own.
			for (String[] reply : replies) {
				denon.mode = reply[0];
				await(reply[0], () -> text(50027).equals(reply[1]));
			}
		}
	}

	@Test
	public void theTunerShowsItsFrequency() throws Exception {
		try (IscpStandIn onkyo = new IscpStandIn(60128)) {
			// "10150" is read as FM 101.50 MHz, and "00531" later as AM 531 kHz.
			onkyo.tuner = "10150";
			show("TX-NR616");
			button("TUNER").performClick();
			// The tuner button switches the receiver's input to 24.
			await("the receiver's input", () -> onkyo.input.equals("24"));
			await("FM", () -> text(50028).equals("FM 101.50MHz"));
			onkyo.tuner = "00531";
			await("AM", () -> text(50028).equals("AM 531kHz"));
		}
	}

	@Test
	public void theNetScreenShowsWhatPlaysAndKeepsToTheChosenService() throws Exception {
		try (IscpStandIn onkyo = new IscpStandIn(60128)) {
			show("TX-NR616");
			onkyo.screen = "2";
			onkyo.title = "Radio Paradise";
			button("TUNEIN").performClick();
			// The TUNEIN button chooses service 0E on the receiver.
			await("the service", () -> onkyo.service.equals("0E"));
			// With no artist or album yet, the line still holds their empty places and separators
			// before the title.
			await("no artist nor album", () -> text(50104).equals("-  - Radio Paradise"));
			onkyo.artist = "Miles Davis";
			onkyo.album = "Kind of Blue";
			// The activity's artistName and albumName fields are awaited before the title changes.
			await("the artist and album read", () -> "Miles Davis".equals(activity.artistName) && "Kind of Blue".equals(activity.albumName));
			onkyo.title = "So What";
			// TrackInfoLoader shows the artist first, the poller's title row the album (notes part5, D.2).
			await("what plays", () -> text(50104).matches("(Miles Davis - Kind of Blue|Kind of Blue - Miles Davis) - So What"));
			// The receiver goes back to its net top menu; the screen chooses its service again.
			onkyo.service = "F3";
			await("the service chosen again", () -> onkyo.service.equals("0E"));
		}
	}

	@Test
	public void aChangedSoundModeMovesTheHighlightedModeButton() throws Exception {
		try (TelnetStandIn denon = new TelnetStandIn(23)) {
			show("AVR-X2000");
			// Stereo is mode tile 50300, Direct 50301.
			await("stereo highlighted", () -> shows(50300, "btn_inputs.png"));
			activity.findViewById(50301).performClick();
			await("the receiver's mode", () -> denon.mode.equals("DIRECT"));
			await("highlight moved", () -> shows(50301, "btn_inputs.png") && shows(50300, "btn_input.png"));
		}
	}

	@Test
	public void thePlayerShowsItsDiscAndWhereItPlays() throws Exception {
		try (TelnetStandIn oppo = new TelnetStandIn(23)) {
			// A BD-MV disc playing at 00:12:34 must show the bd.png logo and the elapsed time as
			// its status line; STOP then replaces the time.
			oppo.disc = "BD-MV";
			oppo.playback = "PLAY";
			oppo.elapsed = "00:12:34";
			show("BDP-103", "BDP", null);
			await("the disc's logo", () -> shows(50029, "bd.png"));
			await("where it plays", () -> text(50027).equals("00:12:34"));
			button("STOP").performClick();
			await("stopped", () -> text(50027).equals("STOP"));
		}
	}

	@Test
	public void theTvShowsItsChannelsNumberNameAndLogo() throws Exception {
		// Country GB and a user channels database are set before the TV is shown.
		MyAV.countryCode = "GB";
		activity.createUserChannels(new File(MyAV.dataPath + "databases/user_channels"));
		new File(MyAV.dataPath + "channellogos").mkdirs();
		// A 40x30 PNG saved as bbc_two.png in channellogos is the logo file the later check
		// expects to see.
		try (FileOutputStream out = new FileOutputStream(MyAV.dataPath + "channellogos/bbc_two.png")) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (TelnetStandIn tv = new TelnetStandIn(10002)) {
			tv.channel = 2;
			show("LC-60LE650", "TV", null);
			// The status line is the channel number, a space and the channel's name.
			await("number and name", () -> text(50027).equals("2 BBC Two"));
			await("logo", () -> shows(50029, "channellogos/bbc_two.png"));
			button("CHANNELUP").performClick();
			// CHANNELUP moves to channel 3, shown with its own name.
			await("the next channel", () -> text(50027).equals("3 ITV1"));
		}
	}
}
