/*
 * Reads replies on owner.kiraSocket and registers each sender whose text contains "= standAlone"
 * followed by CRLF. The reply is split into CRLF lines: the third line becomes the device uuid,
 * and the fourth, a port, is only logged. As in the other receivers, a new uuid is appended to
 * MyAV.deviceUuids and filled in across the parallel lists, while a known uuid only gets a missing
 * IP. Both cases set deviceListState to 2. After 22 s the socket is closed and cleared, which also
 * stops DiscoveryBroadcaster.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

class KeeneReceiver implements Runnable {

	final MyAV owner;

	KeeneReceiver(MyAV owner) {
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
			// Only a SocketException is caught here, for example from the socket closing while
			// receive is blocked. It ends the thread with no output, and other IOExceptions reach
			// the outer catch.
			try {
	         	if (MyAV.kiraFirst) {
	        		try {
						Thread.sleep(700);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}    	        		
	         	}
				long keeneStartTime = new Date().getTime();
				while (owner.kiraSocket != null && !owner.kiraSocket.isClosed() && MyAV.runState != 10) {
					if (MyAV.runState == 0) {
			            byte[] udpmsg = new byte[1024];
			            DatagramPacket ReceivePacket = new DatagramPacket(udpmsg, udpmsg.length);
			            owner.kiraSocket.receive(ReceivePacket);
			            // The buffer is decoded in full with the platform charset, so unused bytes
			            // remain as NUL characters after the reply text.
			            String receivedString = new String(udpmsg);
			            
			            String urip = ReceivePacket.getAddress() + "";
			            urip = urip.replace("/", "");
				        InetAddress ipa = InetAddress.getByName(urip);
				        boolean reach = ipa.isReachable(90);
				        
			            if (receivedString != null && receivedString.contains("= standAlone\r\n")) {
			            	String ip = urip;
			            	String[] arps = receivedString.split("\r\n");
			            	// The reply needs at least four CRLF lines. Fewer throw
			            	// ArrayIndexOutOfBoundsException, which neither catch handles, so the
			            	// thread ends.
			            	String vuuid = arps[2];
			            	String vport = arps[3];
			            	String uuid = vuuid;
			            	int founder = MyAV.deviceUuids.indexOf(uuid);
			            	System.out.println("Shoutout uuid=="+uuid+" ufounder-=="+founder+" port===="+vport);
			            	if (founder<0) {
			    				MyAV.deviceUuids.add(uuid);
			    				int newfounder = MyAV.deviceUuids.indexOf(uuid);
			    				// No MAC is known for this reply, so the uuid is stored in the MAC
			    				// list.
			    				MyAV.deviceMacs.set(newfounder, uuid);
			    				MyAV.deviceModuleNames.set(newfounder, "KIR!1");
			    				MyAV.deviceIps.set(newfounder, ip);
			    				MyAV.deviceModels.set(newfounder, "KIRA");
			    				MyAV.deviceMakes.set(newfounder, "KEENE");
			    				MyAV.deviceTypes.set(newfounder, "^IRB");
			    				owner.updateDeviceList();
			    				MyAV.deviceListState = 2;
			            	} else {
				    			if (MyAV.deviceIps.get(founder)==null) {
				    				MyAV.deviceListState = 2;
				    				MyAV.deviceIps.set(founder, ip);
				    			}
			            	} 
			            	Boolean.valueOf(false);
			            }
						// Checked after every datagram handled, so the close happens at the first
						// reply arriving after 22 s.
						if ((new Date().getTime()-keeneStartTime > 22000) && owner.kiraSocket != null) {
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
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (SocketException e5) {
	
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
