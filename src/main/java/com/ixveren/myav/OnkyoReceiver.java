/*
 * Reads replies on owner.onkyoSocket and pulls a model number and a version out of each one. When
 * owner.findDeviceDetails knows the model, it starts a ReachabilityProbeTask for the sender. It
 * waits out runState 1 and an optional 150 ms, and handles datagrams only while runState is 0. It
 * closes and clears the socket when a reply arrives after 32 s, and a SocketException ends it.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

class OnkyoReceiver implements Runnable {

	final MyAV owner;

	OnkyoReceiver(MyAV owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		while (MyAV.runState==1) {
			try {
				Thread.sleep(150);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
		}
		try {
			

			try {
				if (MyAV.delayDiscovery) {
					try {
						Thread.sleep(150);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
				}
				

				long onkStartTime = new Date().getTime();
				while (owner.onkyoSocket != null && !owner.onkyoSocket.isClosed() && MyAV.runState != 10) {				
					if (MyAV.runState == 0) {
			            byte[] udpmsg = new byte[1024];
			            DatagramPacket ReceivePacket = new DatagramPacket(udpmsg, udpmsg.length);

			            owner.onkyoSocket.receive(ReceivePacket);
			            String receivedString = new String(udpmsg);

			            String urip = ReceivePacket.getAddress() + "";
			            urip = urip.replace("/", "");
				        InetAddress ipa = InetAddress.getByName(urip);
				        boolean reach = ipa.isReachable(90);
			            
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
			            
			            // Takes the text after "ECN" up to the next slash, and the dashes are
			            // removed below. A reply holding "ECNAB-12/" gives "AB12".
			            String onknum = MyAV.findMatch("(?<=ECN)(.*?(?=/))", receivedString);
			            // The version is the word right after the first slash, two characters and
			            // a slash. It is passed on as the fourth probe argument.
			            String onkver = MyAV.findMatch("(?<=/../)(\\w*)", receivedString);
			            if (onknum != null) {
			            	onknum = onknum.replace("-", "");
			            	// The cleaned number fills all three lookup slots. A null deets[0]
			            	// means the model is unknown, and the reply is dropped.
			            	String[] deets = owner.findDeviceDetails(urip, onknum, onknum, onknum, null);
			            	if (deets[0]!=null) {
			 	            	// The probe gets the details from deets, the sender IP, the
			 	            	// version, two nulls and a fixed control path suffix.
			 	            	String[] probeArgs = {deets[0], deets[2], urip, onkver, deets[1], deets[3], null, null, ":8888/upnp_control_2"};
			 	            	new ReachabilityProbeTask(owner).execute(probeArgs);
			            	}
			            } 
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
					
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (SocketException e5) {
				System.err.println("onkyo broadcast socket exeception"+e5);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
