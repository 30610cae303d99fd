package com.ixveren.myav;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import standins.GeeklinkStandIn;
import standins.KiraStandIn;
import standins.OrviboStandIn;

/**
 * An IR device's button goes out through the phone's own IR unit when no IR blaster is found, and
 * through each kind of blaster discovery finds on the network.
 */
@RunWith(RobolectricTestRunner.class)
public class IrUnitsTest extends ScreenTest {

	/** SONY TV code set 1's POWER at 38 kHz, in microseconds. */
	private static final String POWER = "9000,4500,552,552,552,552,552,552,552,552,552,552,552,552,552,552,552,552,552,40000";

	/** The phone's IR unit: it has an emitter and keeps what it sends, as "<Hz>:<microseconds>,…". */
	@Implements(ConsumerIrManager.class)
	public static class PhoneIrUnit {
		static final List<String> sent = new CopyOnWriteArrayList<String>();

		@Implementation
		protected void __constructor__(Context context) {
		}

		@Implementation
		protected boolean hasIrEmitter() {
			return true;
		}

		@Implementation
		protected void transmit(int frequency, int[] pattern) {
			sent.add(frequency + ":" + Arrays.stream(pattern).mapToObj(String::valueOf).collect(Collectors.joining(",")));
		}
	}

	private int rows;

	/** The phone is on Wi-Fi at 127.0.0.1, so that the search for blasters runs. */
	@Override
	@Before
	public void startApp() throws Exception {
		rows = MyAV.deviceUuids.size();
		onWifi();
		super.startApp();
	}

	/** Ends the search as DeviceSearchTest does and drops the units found. */
	@Override
	@After
	public void stopApp() throws Exception {
		endSearches(activity);
		super.stopApp();
		MyAV.deviceUuids.subList(rows, MyAV.deviceUuids.size()).clear();
		for (List<?> list : MyAV.rowLists()) {
			list.subList(rows, list.size()).clear();
		}
		MyAV.irMode = 0;
		MyAV.irBlasterEnabled = false;
		MyAV.irSenderEnabled = false;
	}

	/** Waits for the blaster of this make to be found, then presses POWER of a SONY TV added by code set. */
	private void pressPowerWith(String make) throws Exception {
		await("the blaster found", () -> MyAV.deviceMakes.contains(make) && MyAV.irBlasterEnabled);
		activity.setEntry("SONY@TV@1@", false, false);
		int dev = 0;
		while (!"SONY".equals(MyAV.deviceSettings[dev][0])) {
			dev++;
		}
		activity.showProduct(dev, 0);
		button("POWER").performClick();
	}

	@Test
	@Config(shadows = PhoneIrUnit.class)
	public void withoutABlasterAButtonGoesOutThroughThePhonesIrUnit() throws Exception {
		PhoneIrUnit.sent.clear();
		activity.setEntry("SONY@TV@1@", false, false);
		activity.showProduct(0, 0);
		button("POWER").performClick();
		await("the code sent by the phone", () -> PhoneIrUnit.sent.contains("38000:" + POWER));
	}

	@Test
	public void aGeeklinkBoxFoundSendsTheButtonsCode() throws Exception {
		try (GeeklinkStandIn box = new GeeklinkStandIn(new byte[] { 0, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E })) {
			pressPowerWith("GEEKLINK");
			await("the code at the box", () -> box.codes.contains("38:" + POWER));
		}
	}

	@Test
	public void anOrviboAllOneFoundSendsTheButtonsCode() throws Exception {
		try (OrviboStandIn allOne = new OrviboStandIn(new byte[] { (byte) 0xAC, (byte) 0xCF, 0x23, 0x51, (byte) 0xBD, 0x7C })) {
			pressPowerWith("ORVIBO");
			await("the code at the AllOne", () -> allOne.codes.contains(POWER));
		}
	}

	/** KIRA takes times up to 8192 microseconds. */
	@Test
	public void aKeeneKiraFoundSendsTheButtonsCode() throws Exception {
		try (KiraStandIn kira = new KiraStandIn("KIRA-0017F1", 65432)) {
			pressPowerWith("KEENE");
			await("the code at the KIRA", () -> kira.codes.contains("38:" + POWER.replace("9000", "8192").replace("40000", "8192")));
		}
	}
}
