package com.ixveren.myav;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixveren.myav_pioneer_trial.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Tests through MyAV's remote screen: each starts MyAV as a new process does, with the licence
 * accepted and the app's addresses pointed at this machine, and stops what it started.
 */
abstract class ScreenTest {

	protected MyAV activity;

	@Before
	public void startApp() throws Exception {
		// The poller of an earlier test's screen ends first (one cycle is about a second).
		MyAV.pollingEnabled = false;
		for (int i = 0; i < 100 && MyAV.threadAlive; i++) {
			Thread.sleep(20);
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
				.putString("EULA@NOMODEL", "OK").putString("HOSTADDRESS", "127.0.0.1").commit();
		AppState.stopFlag = 0;
		AppState.debugEnabled = false;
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
		MyAV.inputTable = new String[7][35];
		MyAV.activeInput = 999;
		Arrays.fill(ConnectionState.connected, false);
		@SuppressWarnings("unchecked")
		ActivityController<MyAV>[] holder = new ActivityController[1];
		activity = RemoteScreenTest.start(holder);
	}

	/** Ends the poller, the links and the searches, then leaves the flags as a new process has them. */
	@After
	public void stopApp() throws Exception {
		if (upnpListener != null) {
			upnpListener.destroy();
			upnpListener = null;
		}
		MyAV.pollingEnabled = false;
		MyAV.runState = 10;
		AppState.stopFlag = 1;
		for (Socket socket : MyAV.sockets) {
			if (socket != null) {
				socket.close();
			}
		}
		for (int i = 0; i < 100 && MyAV.threadAlive; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		AppState.stopFlag = 0;
		MyAV.runState = 0;
	}

	/** Adds a device on 127.0.0.1 as discovery does, shows its tab and returns its row. */
	protected int show(String model, String type, String mac) {
		activity.addUpnpDevice("127.0.0.1", model, type, null, "uuid-" + model, null, mac, null, false, 0);
		int dev = 0;
		while (!model.equals(MyAV.deviceSettings[dev][1])) {
			dev++;
		}
		activity.showProduct(dev, 0);
		return dev;
	}

	/** Adds a button to the device's row and shows the device. */
	protected void addButton(int dev, String tag, String code) {
		int slot = 0;
		while (MyAV.buttons[dev][2][slot] != null) {
			slot++;
		}
		MyAV.buttons[dev][2][slot] = tag;
		MyAV.buttons[dev][0][slot] = code;
		activity.showProduct(dev, 0);
	}

	/** Taps the settings entry beside the tabs of the screen shown. */
	protected void tapSettings() {
		button("SETTINGS-MYAV").performClick();
	}

	/** Taps the device's tab, the settings entry, then the device's settings. */
	protected void tapDeviceSettings(int dev) {
		button("TAB-" + dev).performClick();
		tapSettings();
		button("SETTINGS-ADV").performClick();
	}

	protected View button(String tag) {
		return activity.findViewById(R.id.main).findViewWithTag(tag);
	}

	/** The texts in a view, in order (none for no view). */
	protected static List<String> texts(View view) {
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

	/** The texts of the list shown (grid 50100). */
	protected List<String> items() {
		return texts(activity.findViewById(50100));
	}

	/** The list entry with that title. */
	protected View entry(String title) {
		ViewGroup grid = activity.findViewById(50100);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (texts(grid.getChildAt(i)).contains(title)) {
				return ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
			}
		}
		return null;
	}

	/** The phone is on Wi-Fi, with this machine's address, so that the searches run. */
	protected static void onWifi() throws Exception {
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
	}

	/**
	 * Ends the searches the activity started, as the end of its process would: the listeners
	 * blocked in a receive end when their socket closes, and the device monitor and the queue
	 * worker are waited for.
	 */
	protected static void endSearches(MyAV activity) throws Exception {
		MyAV.runState = 10;
		AppState.stopFlag = 1;
		for (DatagramSocket socket : new DatagramSocket[] { activity.onkyoSocket, activity.oppoSocket, activity.broadcastSocket,
				activity.kiraSocket, activity.commandSocket, AppState.broadcastSocket, AppState.unicastSocket, MyAV.globalCacheSocket }) {
			if (socket != null) {
				socket.close();
			}
		}
		for (int i = 0; i < 100 && (MyAV.monitorRunning || MyAV.workerRunning); i++) {
			Thread.sleep(100);
		}
		// The tasks the searches queued (device descriptions read) run, and what they left queued goes.
		FutureTask<Void> afterQueuedTasks = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(afterQueuedTasks);
		afterQueuedTasks.get(60, TimeUnit.SECONDS);
		MyAV.commandQueue.clear();
	}

	/** A stand-in made on its fixed port, waiting up to 30 s while another test run holds the port. */
	protected static <T> T onPort(Callable<T> start) throws Exception {
		for (int i = 0;; i++) {
			try {
				return start.call();
			} catch (BindException e) {
				if (i == 60) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	/** The UPnP listener service that the start asks for, run by awaitSearching. */
	protected ServiceController<UpnpListener> upnpListener;

	/**
	 * As await, up to 45 seconds, running the UPnP listener service that the start asks for, as
	 * the host does: while the search goes on, the tasks of its answers may run before others.
	 */
	protected void awaitSearching(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 2250 && !condition.call(); i++) {
			for (Intent service = shadowOf(activity).getNextStartedService(); service != null; service = shadowOf(activity).getNextStartedService()) {
				if (UpnpListener.class.getName().equals(service.getComponent().getClassName())) {
					upnpListener = Robolectric.buildService(UpnpListener.class, service).create().startCommand(0, 1);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(what, condition.call());
	}

	/** Runs the main looper and waits, up to fifteen seconds, until the condition holds. */
	protected static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 750 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(what, condition.call());
	}
}
