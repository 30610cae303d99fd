/*
 * Listens on the shared AppState.broadcastSocket for replies and records each sender whose
 * datagram, as hex text, starts with FFEE. The device key is the id MyAV.lookupDeviceId returns
 * for the sender's IP, with colons removed. A new key gets an entry across the parallel MyAV
 * device lists and triggers owner.updateDeviceList. A known key only gains an IP if it had none.
 * Either change sets MyAV.deviceListState to 2. The loop handles datagrams only while runState is
 * 0.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

class GeeklinkReceiver implements Runnable {

	final MyAV owner;

	GeeklinkReceiver(MyAV owner) {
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
			long geeklinkStartTime = new Date().getTime();
			boolean geeklinkActivityStop = false;
            String uniprimuuid;
            
			while (AppState.broadcastSocket != null && !AppState.broadcastSocket.isClosed() && MyAV.runState != 10 && !(geeklinkActivityStop)) {
				if (MyAV.runState == 0) {
		            byte[] uniprimudpmsg = new byte[1024];
		            DatagramPacket ReceivePacket = new DatagramPacket(uniprimudpmsg, uniprimudpmsg.length);
		            // receive blocks until a datagram arrives, so the 32 s limit below is tested
		            // only after some reply. A closed socket raises SocketException, which ends
		            // the thread.
		            AppState.broadcastSocket.receive(ReceivePacket);
		            // The whole 1024-byte buffer is passed, not only the received length, so the
		            // hex text covers unused trailing bytes too.
		            String ureceivedString = MyAV.bytesToHex(uniprimudpmsg);
					System.out.println("geeklinkdgram="+ureceivedString);

		            String urip = ReceivePacket.getAddress() + "";
		            urip = urip.replace("/", "");
		            
			        InetAddress ipa = InetAddress.getByName(urip);
			        boolean reach = ipa.isReachable(90);
		            
					try {
						Thread.sleep(150);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
		            
		            // The id the sender's IP is listed under (its MAC), without colons, becomes the uuid.
		            String uip = MyAV.lookupDeviceId(urip);
					System.out.println("geeklinkdgram=mac="+uip + " ip=="+ urip);

		            if (ureceivedString != null && ureceivedString.startsWith("FFEE")) {
		            	String ip = urip;
		            	String mac = uip.replace(":", "");
		            	uniprimuuid = mac;
		            	System.out.println("geeklinkdgram="+mac);
		            	
		    			int founder = MyAV.deviceUuids.indexOf(uniprimuuid);
		    			if (founder<0) {
		    				MyAV.deviceUuids.add(uniprimuuid);
		    				// add appends, so indexOf gives the new last position. Each set on the
		    				// other lists needs that index to exist already in them, or it throws
		    				// IndexOutOfBoundsException and ends the thread.
		    				int newfounder = MyAV.deviceUuids.indexOf(uniprimuuid);
		    				MyAV.deviceMacs.set(newfounder, uip);
		    				MyAV.deviceModuleNames.set(newfounder, "GEE!1");
		    				MyAV.deviceIps.set(newfounder, ip);
		    				MyAV.deviceMacs.set(newfounder, uip);
		    				MyAV.deviceModels.set(newfounder, "REMOTEBOX");
		    				MyAV.deviceMakes.set(newfounder, "GEEKLINK");
		    				MyAV.deviceTypes.set(newfounder, "^IRB");
		    				owner.updateDeviceList();
		    				MyAV.deviceListState = 2;
		    			} else {
			    			if (MyAV.deviceIps.get(founder)==null) {
			    				MyAV.deviceListState = 2;
			    				// An IP already on record is never replaced, even if the device
			    				// now answers from another address.
			    				MyAV.deviceIps.set(founder, ip);
			    			}
		    			}
		            } 
		            
		            if ((new Date().getTime()-geeklinkStartTime > 32000) && AppState.broadcastSocket != null) {
		            	geeklinkActivityStop=true;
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
			System.err.println("geeklinkdgram broadcast socket exeception"+e5);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
