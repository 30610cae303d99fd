/*
 * Waits out runState 1 and an optional 1150 ms. Then, while runState is 0, it blocks on
 * owner.oppoSocket for each reply and extracts a model number. The number goes to
 * owner.findDeviceDetails, and the sender's IP goes to MyAV.lookupDeviceId. The socket is closed
 * and cleared when a reply arrives after 32 s. A SocketException, such as the one that close
 * causes in a blocked receive, ends the thread.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

/**
 * Reads replies on oppoSocket and starts a reachability probe for each one whose model is known.
 */
class OppoReceiver implements Runnable {

	final MyAV owner;

	OppoReceiver(MyAV owner) {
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
			if (MyAV.delayDiscovery) {
				try {
					Thread.sleep(1150);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
			}			

			long oppStartTime = new Date().getTime();
			while (owner.oppoSocket != null && !owner.oppoSocket.isClosed() && MyAV.runState != 10) {
				if (MyAV.runState == 0) {
		            byte[] udpmsg = new byte[1024];
		            DatagramPacket ReceivePacket = new DatagramPacket(udpmsg, udpmsg.length);
		            owner.oppoSocket.receive(ReceivePacket);
		            // All 1024 bytes are decoded with the platform charset, so trailing NUL
		            // characters follow the reply text.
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
					
		            // Takes the text after the first underscore up to " REPORT", then strips
		            // dashes and spaces below. "X_AB-1 2 REPORT" yields "AB12".
		            String oppnum = MyAV.findMatch("(?<=_)(.*?(?= REPORT))", receivedString);
		            if (oppnum != null) {
		            	oppnum = oppnum.replace("-", "").replace(" ", "");
		            	String[] deets = owner.findDeviceDetails(urip, oppnum, oppnum, oppnum, null);
		            	String uuid = MyAV.lookupDeviceId(urip);
		            	// Needs a known model and an id for the IP (its MAC) that is not all zeros;
		            	// it goes in the fourth field.
		            	if (deets[0]!=null && uuid != null && !uuid.equals("00:00:00:00:00:00")) {
		            		// Unlike OnkyoReceiver, the fourth slot carries the sender id, and the
		            		// last four slots are null.
		            		String[] probeArgs = {deets[0], deets[2], urip, uuid, deets[1], null, null, null, null};
				 	            new ReachabilityProbeTask(owner).execute(probeArgs);
		            	}
		            } 
		            // Tested only after a reply, so with no traffic the thread stays blocked in
		            // receive past 32 s.
		            if ((new Date().getTime()-oppStartTime > 32000) && owner.oppoSocket != null) {
		            	owner.oppoSocket.close();
		            	owner.oppoSocket = null;
		            }
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
				}
			}
		} catch (SocketException e5) {
			System.err.println("oppo broadcast socket exeception"+e5);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
