package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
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

import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standins.UpnpDeviceStandIn;

/**
 * A first start on a network with two UPnP devices (stand-ins on this machine): the app's own
 * search finds them and adds them as tabs, which come back from the saved devices on the next
 * start, with the devices switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundDevicesTest {

	private final UpnpDeviceStandIn onkyo = UpnpDeviceStandIn.onkyoReceiver();
	private final UpnpDeviceStandIn sony = UpnpDeviceStandIn.sonyTv();
	private ActivityController<MyAV> controller;
	private ServiceController<UpnpListener> upnpListener;
	/** The discovery rows there before this test. */
	private int rows;

	@Before
	public void setUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("UserInfo", 0).edit()
				.putString("EULA@NOMODEL", "OK").putString("HOSTADDRESS", "127.0.0.1").commit();
		ScreenTest.onWifi();
		// What the starts of earlier tests in this JVM left going ends first.
		endProcess();
		rows = MyAV.deviceUuids.size();
		newProcess();
	}

	@After
	public void tearDown() throws Exception {
		endProcess();
		onkyo.stop();
		sony.stop();
		clearFoundRows();
		// Once all has ended, later tests start unstopped, as a new process does (UpnpListenerTest's
		// listener runs only while stopFlag is not 1).
		AppState.stopFlag = 0;
	}

	/**
	 * Ends what a start set going, as the end of the process does: the tasks queued run first (a
	 * task queued now runs after them); the loops read runState 10 and stopFlag 1, and the
	 * listeners blocked in a receive end when their socket closes. Waits until the device
	 * monitor, the queue worker and the SSDP search (up to 2.2 s a round) have ended.
	 */
	private void endProcess() throws Exception {
		MyAV.runState = 10;
		AppState.stopFlag = 1;
		if (upnpListener != null) {
			upnpListener.destroy();
			upnpListener = null;
		}
		if (controller != null) {
			MyAV activity = controller.get();
			for (DatagramSocket socket : new DatagramSocket[] { activity.onkyoSocket, activity.oppoSocket, activity.broadcastSocket,
					activity.kiraSocket, activity.commandSocket, AppState.broadcastSocket, AppState.unicastSocket, MyAV.globalCacheSocket }) {
				if (socket != null) {
					socket.close();
				}
			}
			controller.pause().stop().destroy();
			controller = null;
		}
		FutureTask<Void> afterQueuedTasks = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(afterQueuedTasks);
		afterQueuedTasks.get(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 50 && (MyAV.monitorRunning || MyAV.workerRunning || searching()); i++) {
			Thread.sleep(100);
		}
		MyAV.commandQueue.clear();
	}

	private static boolean searching() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof SsdpDiscoverer && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * What a new process starts with: no devices loaded, no discovery rows, the start not yet run
	 * and nothing stopped.
	 */
	private void newProcess() {
		MyAV.deviceSettings = new String[20][60];
		MyAV.buttons = new String[20][20][400];
		MyAV.currentDevice = 999;
		MyAV.selectedDevice = 999;
		MyAV.installedVersion = 0;
		clearFoundRows();
		AppState.stopFlag = 0;
		MyAV.runState = 0;
	}

	/** Drops the discovery rows that this test's searches added. */
	private void clearFoundRows() {
		MyAV.deviceUuids.subList(rows, MyAV.deviceUuids.size()).clear();
		for (List<?> list : MyAV.rowLists()) {
			list.subList(rows, list.size()).clear();
		}
	}

	/**
	 * Starts MyAV as the host does, running the UPnP listener service that its start asks for,
	 * and waits until it shows two tabs.
	 */
	private MyAV startUntilTwoTabs() throws InterruptedException {
		controller = Robolectric.buildActivity(MyAV.class).setup();
		MyAV activity = controller.get();
		for (int i = 0; i < 200 && tab(activity, 1) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent service = shadowOf(activity).getNextStartedService(); service != null; service = shadowOf(activity).getNextStartedService()) {
				if (UpnpListener.class.getName().equals(service.getComponent().getClassName())) {
					upnpListener = Robolectric.buildService(UpnpListener.class, service).create().startCommand(0, 1);
				}
			}
			Thread.sleep(100);
		}
		assertNotNull("no second tab", tab(activity, 1));
		return activity;
	}

	private static TextView tab(MyAV activity, int dev) {
		return (TextView) activity.findViewById(R.id.main).findViewWithTag("TAB-" + dev);
	}

	@Test
	public void devicesAnsweringTheSearchBecomeTabsAndComeBack() throws Exception {
		onkyo.start();
		sony.start();
		MyAV activity = startUntilTwoTabs();

		assertEquals(new HashSet<String>(Arrays.asList("ONKYO AVR", "SONY TV")),
				new HashSet<String>(Arrays.asList(tab(activity, 0).getText().toString(), tab(activity, 1).getText().toString())));
		assertTrue(onkyo.searches > 0 && sony.searches > 0);
		int avr = "AVR".equals(MyAV.deviceSettings[0][2]) ? 0 : 1;
		int tv = 1 - avr;
		// The receiver: its model's row, the address and uuid it answered with, its renderer's
		// control path from its description; no MAC, as loopback has no ARP entry.
		assertEquals("ONKYO", MyAV.deviceSettings[avr][0]);
		assertEquals("TX-NR509", MyAV.deviceSettings[avr][1]);
		assertEquals("127.0.0.1", MyAV.deviceSettings[avr][3]);
		assertEquals("ISCP;Dc0;Dc0;Dc0;Dc16;Dc0;Dc0;Dc0;<onklen>;Dc1;Dc0;Dc0;Dc0;!1", MyAV.deviceSettings[avr][5]);
		assertEquals(onkyo.uuid(), MyAV.deviceSettings[avr][23]);
		assertNull(MyAV.deviceSettings[avr][31]);
		assertEquals(":8080/upnp/control/AVTransport", MyAV.deviceSettings[avr][35]);
		assertEquals("SONY", MyAV.deviceSettings[tv][0]);
		assertEquals("KDL-55W805B", MyAV.deviceSettings[tv][1]);
		assertEquals("127.0.0.1", MyAV.deviceSettings[tv][3]);
		assertEquals("/sony/IRCC", MyAV.deviceSettings[tv][4]);
		assertEquals(sony.uuid(), MyAV.deviceSettings[tv][23]);
		assertEquals(":52323/upnp/control/AVTransport", MyAV.deviceSettings[tv][35]);
		// The first device's buttons show.
		View volumeUp = activity.findViewById(R.id.main).findViewWithTag("VOLUP");
		assertEquals("0%-%" + (avr == 0 ? 2 : 1), volumeUp.getContentDescription());

		// Next start, with the devices switched off: they come back from the saved devices.
		onkyo.stop();
		sony.stop();
		String[] first = { tab(activity, 0).getText().toString(), tab(activity, 1).getText().toString() };
		endProcess();
		newProcess();
		activity = startUntilTwoTabs();
		assertEquals(first[0], tab(activity, 0).getText().toString());
		assertEquals(first[1], tab(activity, 1).getText().toString());
		assertEquals(onkyo.uuid(), MyAV.deviceSettings[avr][23]);
		assertEquals(sony.uuid(), MyAV.deviceSettings[tv][23]);
		assertEquals(rows, MyAV.deviceUuids.size());
	}
}
