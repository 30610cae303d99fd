/*
 * Shows a device through ScreenTest, makes WatchStandIn press a watch action, and checks both the
 * device's listener and the messages sent back to the watch. Services that the press starts are
 * not run on their own, so runStartedServices runs them inside each await until the expected
 * result appears. The tests read and write MyAV statics, which forgetTheWatch resets after each
 * test.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standins.HttpDeviceStandIn;
import standins.TelnetStandIn;
import standins.WatchStandIn;

/**
 * The watch remote: an action sent from the watch is sent to the device on the remote screen, and
 * the watch is told what was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest extends ScreenTest {

	@After
	public void forgetTheWatch() {
		MyAV.wearNodeId = null;
		// Reset to three entries, with "0" in the last one.
		MyAV.volumeState = new String[] { null, null, "0" };
		MyAV.inputDisplayName = null;
	}

	/** Android's part: runs each service started since the last call, found as the manifest names it. */
	@SuppressWarnings("unchecked")
	private static void runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
			// An intent without an explicit component is resolved to its service class through the
			// package manager.
			String name = started.getComponent() != null ? started.getComponent().getClassName()
					: app.getPackageManager().resolveService(started, 0).serviceInfo.name;
			// Each service runs create and then startCommand with startId 1.
			Robolectric.buildService((Class<Service>) Class.forName(name), started).create().startCommand(0, 1);
		}
	}

	@Test
	public void aWatchActionReachesTheShownDeviceAndTheWatchGetsWhatWasSent() throws Exception {
		try (TelnetStandIn denon = onPort(() -> new TelnetStandIn(23)); WatchStandIn watch = new WatchStandIn()) {
			int dev = show("AVR-X1100W", "AVR", null);
			// Pops the start requests queued by show without running them, so later
			// runStartedServices calls see only what the watch press starts.
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
				// the services the app started itself have run
			}
			watch.press(activity, "PWON");
			await("the watch is told", () -> {
				runStartedServices();
				// The watch message is the device's first setting, then " AVR: On".
				return watch.messages.contains(MyAV.deviceSettings[dev][0] + " AVR: On");
			});
			// The exact list shows the login queries first, then PWON sent once.
			assertEquals(Arrays.asList("PW?", "SI?", "PWON"), denon.lines);
		}
	}

	@Test
	public void aWatchActionOfAPutButtonGoesOutAsAPut() throws Exception {
		try (HttpDeviceStandIn philips = onPort(() -> new HttpDeviceStandIn(1925)); WatchStandIn watch = new WatchStandIn()) {
			show("55PFS6401", "TV", null);
			watch.press(activity, "MUTE");
			await("the PUT at the TV", () -> {
				runStartedServices();
				return philips.requests.contains("PUT /1/input/key {\"key\":\"Mute\"}");
			});
		}
	}

	@Test
	public void aWatchActionBringsTheShownDevicesNewStatusToTheWatch() throws Exception {
		try (TelnetStandIn denon = onPort(() -> new TelnetStandIn(23)); WatchStandIn watch = new WatchStandIn()) {
			show("AVR-X2000", "AVR", null);
			// The status must be known before the press so that it can appear in the message to
			// the watch.
			await("the status shown", () -> MyAV.volumeState[0] != null && MyAV.inputDisplayName != null);
			watch.press(activity, "PWON");
			await("the status at the watch", () -> {
				runStartedServices();
				// The message carries power, input name and the first volume value, for example
				// "DENON AVR: On, DVD, " followed by the volume.
				return watch.messages.contains("DENON AVR: On, DVD, " + MyAV.volumeState[0]);
			});
		}
	}

	@Test
	public void withNoDeviceOnTheScreenAWatchActionSendsNothing() throws Exception {
		try (TelnetStandIn denon = onPort(() -> new TelnetStandIn(23)); WatchStandIn watch = new WatchStandIn()) {
			watch.press(activity, "PWON");
			runStartedServices();
			Thread.sleep(1000);
			// A second run after 1 s picks up any services started late by the press.
			runStartedServices();
			assertEquals(0, denon.connections);
			assertTrue(watch.messages.isEmpty());
		}
	}
}
