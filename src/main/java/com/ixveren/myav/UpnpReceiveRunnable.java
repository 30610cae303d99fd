package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

class UpnpReceiveRunnable implements Runnable{
	final UpnpListener listener;
	UpnpReceiveRunnable(UpnpListener upnpListener) {
		this.listener = upnpListener;
	}

	@Override
	public void run() {
		while (MyAV.pauseState != 0) {

			if (MyAV.startupStage < 999) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			else
				break;
		}
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
		try {

			UpnpListener.socket = new MulticastSocket(64965);
			UpnpListener.group = InetAddress
					.getByName(MyAV.host("239.255.255.250"));
			if (!UpnpListener.group.isLoopbackAddress())
				UpnpListener.socket.joinGroup(UpnpListener.group);
		} catch (IOException e) {
			if (MyAV.debugLevel < 2)
				e.printStackTrace();
			// the port could not be bound: there is nothing to receive on
			if (UpnpListener.socket == null)
				return;
		}
		Thread
				.currentThread()
				.setPriority(Thread.MAX_PRIORITY);
		while (AppState.stopFlag != 1) {
			// process input if not paused
			if (MyAV.pauseState == 0) {
				byte[] inBuf = new byte[512];
				DatagramPacket dp = new DatagramPacket(
						inBuf, inBuf.length,
						UpnpListener.group, 64965);
				try {
					UpnpListener.socket.receive(dp);
				} catch (SocketException e) {
				} catch (IOException e) {
				}

				String dpString = "" + dp.getAddress();
				String buf = new String(inBuf);
				buf += "\r\n";
				if (buf != null)
					MyAV.commandQueue
							.add(dpString
									+ "======" + buf);

			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
		this.listener.stopSelf();
		this.listener.stopForeground(true);
		
		System.out.println("SERVICEENDING-UPNP");

	}
}
