/*
 * Starts the UpnpListener service and checks its foreground notification and its toast handler. It
 * then waits for the listener's socket to bind, sends an SSDP reply from loopback, and checks the
 * entry that lands in MyAV.commandQueue. Finally it sets AppState.stopFlag and sends one more
 * datagram so that the service stops itself. The static socket, queue and flag are shared with
 * other code, so the test resets them before and after.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class UpnpListenerTest {

	// Sends a datagram from loopback to the port UpnpReceiveRunnable listens on (SsdpDiscoverer's
	// source port, where the replies to its searches come back).
	private static void send(byte[] data) throws Exception {
		// Port 0 lets the system choose a free source port.
		DatagramSocket sender = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		sender.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 64965));
		sender.close();
	}

	@Test
	public void ssdpReplyReachesCommandQueueAndServiceStopsOnStopFlag() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
				.edit().putString("HOSTADDRESS", "127.0.0.1").commit();
		MyAV.hostAddress = "127.0.0.1";
		MyAV.commandQueue.clear();
		// Cleared so that the bind wait below sees only the socket this service opens.
		UpnpListener.socket = null;
		ServiceController<UpnpListener> controller = Robolectric.buildService(UpnpListener.class).create().startCommand(0, 0);
		assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
		// The handler shows the string stored under "mess" as a toast once the main looper runs.
		Message toast = controller.get().toastHandler.obtainMessage();
		toast.getData().putString("mess", "UPnP");
		toast.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("UPnP", ShadowToast.getTextOfLatestToast());

		// Waits at most 100 × 50 ms = 5 s for the receive socket to be bound.
		for (int i = 0; i < 100 && (UpnpListener.socket == null || !UpnpListener.socket.isBound()); i++) {
			Thread.sleep(50);
		}
		assertTrue(UpnpListener.group.isLoopbackAddress());
		String reply = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: http://127.0.0.1:8080/description.xml\r\n"
				+ "ST: upnp:rootdevice\r\nUSN: uuid:1234::upnp:rootdevice\r\n\r\n";
		send(reply.getBytes("US-ASCII"));
		// The entry holds the whole 512-byte buffer, zero-filled after the datagram.
		byte[] inBuf = new byte[512];
		System.arraycopy(reply.getBytes("US-ASCII"), 0, inBuf, 0, reply.length());
		String expected = "/127.0.0.1======" + new String(inBuf) + "\r\n";
		for (int i = 0; i < 100 && MyAV.commandQueue.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, MyAV.commandQueue.get(0));

		// The listener checks stopFlag after each datagram, then stops the service.
		AppState.stopFlag = 1;
		// A one-byte datagram, so the receive loop wakes and reads the stop flag.
		send(new byte[] {0});
		for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
		// Destroying the service closes the receive socket.
		assertTrue(UpnpListener.socket.isClosed());
		AppState.stopFlag = 0;
		MyAV.commandQueue.clear();
	}
}
