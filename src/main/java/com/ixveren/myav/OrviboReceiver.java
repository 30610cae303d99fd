/*
 * Reads datagrams on AppState.unicastSocket and turns each into hex text. A datagram counts as a
 * device reply when the hex starts with 6864 and contains 7161, but does not start with the same
 * six bytes as OrviboBroadcaster's query. The first such reply makes it send a fixed notification
 * twice. Every reply sets AppState.wolEnabled and registers the sender across the parallel MyAV
 * device lists. The loop stops once a datagram arrives after 32 s, at runState 10, or when the
 * socket closes.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

class OrviboReceiver implements Runnable {

	final MyAV owner;
	
	OrviboReceiver(MyAV owner) {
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
			long orviboStartTime = new Date().getTime();
			boolean orviboActivityStop = false;
			InetAddress g;
			String unicastuuid;
			boolean done = false;
			while (AppState.unicastSocket != null && !AppState.unicastSocket.isClosed() && MyAV.runState != 10 && !(orviboActivityStop)) {
				if (MyAV.runState == 0) {
		            byte[] udpmsg = new byte[1024];
		            DatagramPacket ReceivePacket = new DatagramPacket(udpmsg, udpmsg.length);
		            // Blocks until a datagram arrives. A close of the socket during the wait
		            // raises SocketException, which ends the thread.
		            AppState.unicastSocket.receive(ReceivePacket);
		            String ureceivedString = MyAV.bytesToHex(udpmsg);
		            System.out.println("orvibo="+ureceivedString);

		            String urip = ReceivePacket.getAddress() + "";
		            urip = urip.replace("/", "");
			        InetAddress ipa = InetAddress.getByName(urip);
			        boolean reach = ipa.isReachable(90);
		            
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
		            // Positions here are in hex digits, two per byte, so the uuid at digits 38 to
		            // 49 is bytes 19 to 24, and the MAC at digits 14 to 25 is bytes 7 to 12.
		            if (ureceivedString != null && ureceivedString.startsWith("6864") && ureceivedString.contains("7161") && !(ureceivedString.startsWith("686400067161"))) {
		            	String ip = urip;
		            	ureceivedString.substring(8, 12);
		            	unicastuuid = ureceivedString.substring(38, 50);
		            	String mac = ureceivedString.substring(14, 26);
		            	// done is local to this run, so the notification goes out only for the
		            	// first matching reply, however many devices answer.
		            	if (!done) {
		            		
		            		String orviboDiscoveryResponse = "686400166862"+mac+"202020202020842bec0b01000000000000";
		                    String orviboAppNotification = "68640046636caccf2351bd7c202020202020383838383838202020202020636f6d2e6f727669626f2e6972686f73742020202020202020202020202020202020202020202020";
		                    
		                    // hex string to bytes
		                    int len = (orviboAppNotification.length()/2);
		                    // The notification hex is converted two digits per byte, the same way
		                    // as in OrviboBroadcaster.
		                    byte[] notificationBytes = new byte[len];
		                    int g2 = 0;
		                    for (int i = 0; i < len; i++) {
		                        notificationBytes[i] = (byte) Integer.parseInt(orviboAppNotification.substring(g2, g2+2), 16);
		                        g2 += 2;
		                    }
		            		    		                    
		                    // The same bytes go to the host from MyAV.host and then straight to
		                    // the replying device's IP, both on the discovery port.
		                    g = InetAddress.getByName(MyAV.host("52.28.25.255"));
		                    DatagramPacket packet = new DatagramPacket(notificationBytes, notificationBytes.length,g, 10000);
		                    AppState.unicastSocket.send(packet);
		                    InetAddress h = InetAddress.getByName(ip); //v4 unicast ip
		                    DatagramPacket packet2 = new DatagramPacket(notificationBytes, notificationBytes.length,h, 10000);
		                    AppState.unicastSocket.send(packet2);
		            		done = true;
		            	}
		            	// Set on every matching reply, whether the device is new or already
		            	// listed.
		            	AppState.wolEnabled = true;
		                
		    			int founder = MyAV.deviceUuids.indexOf(unicastuuid);
		    			if (founder<0) {
		    				MyAV.deviceUuids.add(unicastuuid);
		    				int newfounder = MyAV.deviceUuids.indexOf(unicastuuid);
		    				// format the mac as colon separated pairs
		    				String dumac = "";
		    				// Inserts a colon between pairs but not after the last one, so
		    				// "010203040506" becomes "01:02:03:04:05:06".
		    				int g1 = 0;
		    				int g2 = 2;
		    				for (int k = 0; k<mac.length()/2;k++) {
		    					dumac = dumac + mac.substring(g1, g2);
		    					if (k<(mac.length()/2)-1) {
		    						dumac += ":";
		    					}
		    					g1 += 2;
		    					g2 += 2;
		    				}
		    				MyAV.deviceMacs.set(newfounder, dumac);
		    				MyAV.deviceModuleNames.set(newfounder, "ORV!1");
		    				MyAV.deviceIps.set(newfounder, ip);
		    				MyAV.deviceMacs.set(newfounder, dumac);
		    				MyAV.deviceModels.set(newfounder, "ALLONE");
		    				MyAV.deviceMakes.set(newfounder, "ORVIBO");
		    				MyAV.deviceTypes.set(newfounder, "^IRB");
		    				owner.updateDeviceList();
		    				MyAV.deviceListState = 2;
		    			} else {
			    			// A known device keeps its existing IP, and only a missing one is
			    			// filled in, which also marks the list state as changed.
			    			if (MyAV.deviceIps.get(founder)==null) {
			    				MyAV.deviceListState = 2;
			    				MyAV.deviceIps.set(founder, ip);
			    			}
		    			}
		            }
		            // Because receive blocks, this limit only takes effect when a datagram arrives
		            // after 32 s.
		            if ((new Date().getTime()-orviboStartTime > 32000) && AppState.unicastSocket != null) {
		            	orviboActivityStop = true;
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
			System.err.println("orvibod broadcast socket exeception"+e5);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
