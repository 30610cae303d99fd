/*
 * Broadcasts a discovery query on owner.onkyoSocket every 10 s while MyAV.runState is 0. It starts
 * after runState leaves 1 and an optional 550 ms delay. The socket is closed and cleared once a
 * check finds more than 32 s have passed. OnkyoReceiver reads replies on the same socket, so the
 * close also ends that reader.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

class OnkyoBroadcaster implements Runnable {

	final MyAV owner;
	
	OnkyoBroadcaster(MyAV owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		while (MyAV.runState==1) {
			try {
				Thread.sleep(150);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
		}
		try {
			if (MyAV.delayDiscovery) {
				try {
					Thread.sleep(550);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			long onkStartTime = new Date().getTime();
			// ISCP discovery query
			String onkdis = MyAV.expandCodes("ISCP;Dc0;Dc0;Dc0;Dc16;Dc0;Dc0;Dc0;Dc11;Dc1;Dc0;Dc0;Dc0;", 0)+"!xECNQSTN"+MyAV.expandCodes(";Dc13;", 0);
						
			while (owner.onkyoSocket != null && !owner.onkyoSocket.isClosed() && MyAV.runState != 10) {
			if (MyAV.runState == 0) {
				InetAddress broadcast = InetAddress.getByName(MyAV.host("255.255.255.255"));
				//UDP broadcast at specified port
				byte[] onkubbuff = onkdis.getBytes();
				DatagramPacket disonk = new DatagramPacket(onkubbuff, onkubbuff.length, broadcast, 60128);
				owner.onkyoSocket.setBroadcast(true);
				owner.onkyoSocket.send(disonk);
				Thread.sleep(10000);
				// With sends near 0, 10, 20 and 30 s, this check first passes after the sleep that
				// follows the fourth send, near 40 s.
				if ((new Date().getTime()-onkStartTime > 32000) && owner.onkyoSocket != null) {
					owner.onkyoSocket.close();
					owner.onkyoSocket = null;
				}
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
				}
			}
		} catch (SocketException e) {
			System.err.println(e);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
