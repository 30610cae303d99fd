/*
 * Broadcasts a discovery datagram on owner.kiraSocket, repeating every 9 s, and closes the socket
 * once a check after a send finds 22 s have passed. It waits while MyAV.runState is 1, sends only
 * while runState is 0, and otherwise idles in 1 s steps. It stops at runState 10 or once the
 * socket is closed or null. KeeneReceiver reads on the same socket, so closing it here also ends
 * that reader.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

class DiscoveryBroadcaster implements Runnable {

	final MyAV owner;
	
	DiscoveryBroadcaster(MyAV owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		while (MyAV.runState==1) {
			try {
				Thread.sleep(190);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
		}
		try {
	         	// With kiraFirst set, the first send is held back 950 ms. KeeneReceiver waits only
	         	// 700 ms in the same case, so reading starts first.
	         	if (MyAV.kiraFirst) {
	            	try {
						Thread.sleep(950);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}    	        		
	         	}
				long keeneStartTime = new Date().getTime();

				while (owner.kiraSocket != null && !owner.kiraSocket.isClosed() && MyAV.runState != 10) {
					if (MyAV.runState == 0) {
						InetAddress broadcast = InetAddress.getByName(MyAV.host("255.255.255.255"));
				    	byte[] discoverySTRKIRA = "disD".getBytes();
				    	DatagramPacket discoverSKIRA = new DatagramPacket(discoverySTRKIRA, discoverySTRKIRA.length, broadcast, 30303);
				        owner.kiraSocket.setBroadcast(true);
				        owner.kiraSocket.send(discoverSKIRA);
					Thread.sleep(9000);
					// Time is checked only after each 9 s sleep. With sends near 0, 9 and 18 s,
					// the check passes after the third sleep, near 27 s.
					if ((new Date().getTime()-keeneStartTime > 22000) && owner.kiraSocket!=null) {
						owner.kiraSocket.close();
						owner.kiraSocket = null;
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
