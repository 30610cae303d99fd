package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.util.List;

import standins.KiraStandIn;

/**
 * What MyAV's start sets going for device discovery: with every fixed address pointed at this
 * machine, a Keene KIRA stand-in answers the search and lands in the discovery lists; the
 * run-state flags then stop every thread the start began.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryStartTest {

	@Test
	public void searchFindsKiraAndStops() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("UserInfo", 0).edit()
				.putString("HOSTADDRESS", "127.0.0.1").putString("EULA@NOMODEL", "OK").commit();
		ScreenTest.onWifi();
		AppState.stopFlag = 0;
		MyAV.runState = 0;
		int rows = MyAV.deviceUuids.size();

		try (KiraStandIn kira = new KiraStandIn("KIRA-0017F1", 65432)) {
			MyAV activity = Robolectric.buildActivity(MyAV.class).setup().get();

			for (int i = 0; i < 100 && (MyAV.deviceUuids.indexOf("KIRA-0017F1") < 0 || !"127.0.0.1".equals(MyAV.ipAddress)); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("127.0.0.1", MyAV.ipAddress);
			assertEquals("127.0.0.", MyAV.subnetPrefix);
			int row = MyAV.deviceUuids.indexOf("KIRA-0017F1");
			assertTrue("the stand-in was not found", row >= 0);
			assertTrue(kira.queries > 0);
			assertEquals("127.0.0.1", MyAV.deviceIps.get(row));
			assertEquals("KIRA-0017F1", MyAV.deviceMacs.get(row));
			assertEquals("KEENE", MyAV.deviceMakes.get(row));
			assertEquals("KIRA", MyAV.deviceModels.get(row));
			assertEquals("^IRB", MyAV.deviceTypes.get(row));
			assertEquals("KIR!1", MyAV.deviceModuleNames.get(row));
			assertEquals(MyAV.deviceUuids.size(), MyAV.deviceMakes.size());

			// Stop: the loops read runState 10 and stopFlag 1; the listeners blocked in a receive
			// end when their socket closes, as at the end of their time.
			MyAV.runState = 10;
			AppState.stopFlag = 1;
			for (DatagramSocket socket : new DatagramSocket[] { activity.onkyoSocket, activity.oppoSocket,
					activity.broadcastSocket, activity.kiraSocket, activity.commandSocket, AppState.broadcastSocket,
					AppState.unicastSocket, MyAV.globalCacheSocket }) {
				if (socket != null) {
					socket.close();
				}
			}
		} finally {
			AppState.stopFlag = 0;
			MyAV.runState = 0;
			// The rows found here go again.
			MyAV.deviceUuids.subList(rows, MyAV.deviceUuids.size()).clear();
			for (List<?> list : MyAV.rowLists()) {
				list.subList(rows, list.size()).clear();
			}
		}
	}
}
