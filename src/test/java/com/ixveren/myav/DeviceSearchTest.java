package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.ixveren.myav_pioneer_trial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standins.GeeklinkStandIn;
import standins.GlobalCacheStandIn;
import standins.LgDiscoveryStandIn;
import standins.LightwaveRfStandIn;
import standins.MdnsStandIn;
import standins.OnkyoDiscoveryStandIn;
import standins.OppoStandIn;
import standins.OrviboStandIn;

/**
 * MyAV's start searches the network for every kind of device it knows; each kind, answering as a
 * stand-in on this machine (every broadcast and multicast address pointed at it), shows as a tab
 * with its model and address.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {

	private ActivityController<MyAV> controller;
	private ServiceController<MdnsListener> mdnsListener;
	private MyAV activity;
	/** The discovery rows there before the test. */
	private int rows;

	@Before
	public void setUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("UserInfo", 0).edit()
				.putString("EULA@NOMODEL", "OK").putString("HOSTADDRESS", "127.0.0.1").commit();
		ScreenTest.onWifi();
		MyAV.deviceSettings = new String[20][60];
		MyAV.buttons = new String[20][20][400];
		MyAV.currentDevice = 999;
		MyAV.selectedDevice = 999;
		MyAV.installedVersion = 0;
		MyAV.discoveryTimeout = 0;
		AppState.stopFlag = 0;
		MyAV.runState = 0;
		rows = MyAV.deviceUuids.size();
	}

	/**
	 * Ends what the start set going, as the end of the process does: the loops read runState 10
	 * and stopFlag 1, the listeners blocked in a receive end when their socket closes; then waits
	 * for the monitor and the queue worker, and drops the rows found.
	 */
	@After
	public void tearDown() throws Exception {
		MyAV.runState = 10;
		AppState.stopFlag = 1;
		for (DatagramSocket socket : new DatagramSocket[] { activity.onkyoSocket, activity.oppoSocket, activity.broadcastSocket,
				activity.kiraSocket, activity.commandSocket, AppState.broadcastSocket, AppState.unicastSocket, MyAV.globalCacheSocket,
				AppState.mdnsSocket }) {
			if (socket != null) {
				socket.close();
			}
		}
		if (mdnsListener != null) {
			mdnsListener.destroy();
		}
		controller.pause().stop().destroy();
		FutureTask<Void> afterQueuedTasks = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(afterQueuedTasks);
		afterQueuedTasks.get(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 50 && (MyAV.monitorRunning || MyAV.workerRunning); i++) {
			Thread.sleep(100);
		}
		MyAV.commandQueue.clear();
		MyAV.deviceUuids.subList(rows, MyAV.deviceUuids.size()).clear();
		for (List<?> list : MyAV.rowLists()) {
			list.subList(rows, list.size()).clear();
		}
		AppState.stopFlag = 0;
		MyAV.runState = 0;
	}

	/** Starts MyAV as the host does. */
	private void start() {
		controller = Robolectric.buildActivity(MyAV.class).setup();
		activity = controller.get();
	}

	/**
	 * Waits, up to 30 s, for the tab with this text, running the mDNS listener service the start
	 * asks for, and returns its device row.
	 */
	private int awaitTab(String text) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent service = shadowOf(activity).getNextStartedService(); service != null; service = shadowOf(activity).getNextStartedService()) {
				if (MdnsListener.class.getName().equals(service.getComponent().getClassName())) {
					mdnsListener = Robolectric.buildService(MdnsListener.class, service).create().startCommand(0, 1);
				}
			}
			for (int dev = 0; dev < 20; dev++) {
				TextView tab = (TextView) activity.findViewById(R.id.main).findViewWithTag("TAB-" + dev);
				if (tab != null && text.equals(tab.getText().toString())) {
					return dev;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no tab " + text);
	}

	@Test
	public void onkyoReceiverAnsweringTheIscpSearchBecomesATab() throws Exception {
		try (OnkyoDiscoveryStandIn onkyo = new OnkyoDiscoveryStandIn("TX-NR509", "0009B0D1E2F3")) {
			start();
			int dev = awaitTab("ONKYO AVR");
			assertEquals("TX-NR509", MyAV.deviceSettings[dev][1]);
			assertEquals("127.0.0.1", MyAV.deviceSettings[dev][3]);
			assertEquals("0009B0D1E2F3", MyAV.deviceSettings[dev][23]);
			assertEquals(":8888/upnp_control_2", MyAV.deviceSettings[dev][35]);
			assertTrue(onkyo.queries > 0);
		}
	}

	@Test
	public void oppoPlayerAnsweringTheLoginNotifyBecomesATab() throws Exception {
		try (OppoStandIn oppo = new OppoStandIn("BDP-103")) {
			start();
			int dev = awaitTab("OPPO BDP");
			assertEquals("BDP-103", MyAV.deviceSettings[dev][1]);
			assertEquals("127.0.0.1", MyAV.deviceSettings[dev][3]);
			assertEquals("23", MyAV.deviceSettings[dev][4]);
		}
	}

	@Test
	public void lgPlayerAnsweringTheSearchBecomesATab() throws Exception {
		try (LgDiscoveryStandIn lg = new LgDiscoveryStandIn("LG BD")) {
			start();
			int dev = awaitTab("LG BD");
			assertEquals("LGBDPDMR", MyAV.deviceSettings[dev][1]);
			assertEquals("127.0.0.4", MyAV.deviceSettings[dev][3]);
		}
	}

	/** It answers every search (every 2 s), and is listed and shown once. */
	@Test
	public void geeklinkBoxAnsweringTheSearchBecomesOneTab() throws Exception {
		try (GeeklinkStandIn geeklink = new GeeklinkStandIn(new byte[] { 0, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E })) {
			start();
			int dev = awaitTab("GEEKLINK ^IRB");
			assertEquals("REMOTEBOX", MyAV.deviceSettings[dev][1]);
			assertEquals("127.0.0.1", MyAV.deviceSettings[dev][3]);
			for (int i = 0; i < 100 && geeklink.queries < 3; i++) {
				Thread.sleep(100);
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(geeklink.queries >= 3);
			assertEquals(1, Collections.frequency(MyAV.deviceMakes, "GEEKLINK"));
			int tabs = 0;
			for (int d = 0; d < 20; d++) {
				tabs += "REMOTEBOX".equals(MyAV.deviceSettings[d][1]) ? 1 : 0;
			}
			assertEquals(1, tabs);
		}
	}

	/** Its beacons come to the group's port, which on loopback is not joined. */
	@Test
	public void globalCacheBeaconBecomesATab() throws Exception {
		try (GlobalCacheStandIn itach = new GlobalCacheStandIn("000C1E024239", "iTachIP2IR")) {
			start();
			int dev = awaitTab("GLOBALCACHE ^IRB");
			assertEquals("ITACHIP2IR", MyAV.deviceSettings[dev][1]);
			assertEquals("127.0.0.1", MyAV.deviceSettings[dev][3]);
			assertEquals("000C1E024239", MyAV.deviceSettings[dev][23]);
			assertEquals("GBH!3", MyAV.deviceModuleNames.get(MyAV.deviceUuids.indexOf("000C1E024239")));
			assertTrue(MyAV.globalCacheGroup.isLoopbackAddress());
		}
	}

	@Test
	public void lightwaveRfLinkThePhoneIsRegisteredWithBecomesATab() throws Exception {
		try (LightwaveRfStandIn link = new LightwaveRfStandIn("U2.91Q")) {
			start();
			int dev = awaitTab("LIGHTWAVERF LIGHTS");
			assertEquals("LIGHTWAVERF", MyAV.deviceSettings[dev][1]);
			assertEquals("127.0.0.1", MyAV.deviceSettings[dev][3]);
			assertEquals(">9760", MyAV.deviceSettings[dev][4]);
		}
	}

	@Test
	public void hostAnnouncingItsServiceOverMdnsBecomesATab() throws Exception {
		try (MdnsStandIn tivo = new MdnsStandIn("_tivo-remote._tcp.local", "Living Room")) {
			start();
			int dev = awaitTab("TIVO DVR");
			assertEquals("TIVOREMOTE", MyAV.deviceSettings[dev][1]);
			assertEquals("127.0.0.2", MyAV.deviceSettings[dev][3]);
			assertTrue(MdnsListener.groupAddress.isLoopbackAddress());
		}
	}

	/** The unit at 127.0.0.3 answers the search; it is listed under its reversed MAC. */
	@Test
	public void orviboUnitAnsweringTheSearchBecomesATab() throws Exception {
		try (OrviboStandIn allOne = new OrviboStandIn(new byte[] { (byte) 0xAC, (byte) 0xCF, 0x23, 0x51, (byte) 0xBD, 0x7C })) {
			start();
			int dev = awaitTab("ORVIBO ^IRB");
			assertEquals("ALLONE", MyAV.deviceSettings[dev][1]);
			assertEquals("127.0.0.3", MyAV.deviceSettings[dev][3]);
			assertEquals("7CBD5123CFAC", MyAV.deviceSettings[dev][23]);
			assertEquals("ACCF2351BD7C", MyAV.deviceSettings[dev][31].replace(":", ""));
		}
	}

	/**
	 * Without Wi-Fi at the start, the search waits for it to connect, notes the phone's MAC,
	 * address and subnet, and then finds the device.
	 */
	@Test
	public void searchWaitsForWifiAndNotesThePhonesAddresses() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		MyAV.ipAddress = null;
		MyAV.subnetPrefix = null;
		try (OnkyoDiscoveryStandIn onkyo = new OnkyoDiscoveryStandIn("TX-NR509", "0009B0D1E2F3")) {
			start();
			for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("!!!WAITING FOR WI-FI TO CONNECT!!!"));
			WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
			shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
			shadowOf(wifiInfo).setMacAddress("02:00:00:12:34:56");
			shadowOf(wifi).setConnectionInfo(wifiInfo);
			awaitTab("ONKYO AVR");
			assertEquals("127.0.0.1", MyAV.ipAddress);
			assertEquals("127.0.0.", MyAV.subnetPrefix);
			assertEquals("02:00:00:12:34:56", MyAV.macAddress);
		}
	}

	/**
	 * A receiver whose answer names no known model adds nothing, nor does the app's own search
	 * coming back to its port (Orvibo's, on loopback).
	 */
	@Test
	public void answersThatAreNotADevicesAddNothing() throws Exception {
		try (OnkyoDiscoveryStandIn onkyo = new OnkyoDiscoveryStandIn("TX-XX000", "0009B0D1E2F3")) {
			start();
			for (int i = 0; i < 300 && (onkyo.queries == 0 || AppState.unicastSocket == null); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			assertTrue(onkyo.queries > 0);
			Thread.sleep(3000);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(rows, MyAV.deviceUuids.size());
			assertNull(MyAV.deviceSettings[0][2]);
		}
	}
}
