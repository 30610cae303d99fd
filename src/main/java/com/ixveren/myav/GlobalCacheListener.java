/*
 * Listens on a multicast group for Global Cache announcements and records each new unit as an
 * "^IRB" entry in MyAV's parallel device lists. DeviceMonitorThread later adds such entries as IR
 * devices. It waits while runState is 1 and then handles one datagram per pass while runState is
 * 0. It gives up about 32 seconds after starting by closing and nulling the shared
 * globalCacheSocket.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Date;
import java.util.Locale;

/**
* Runnable for Global Cache device discovery
*/
class GlobalCacheListener implements Runnable {
	final MyAV owner;
		GlobalCacheListener(MyAV MyAV_this) {
			owner = MyAV_this;

		}
		@Override
		public void run() {
	        
        	while(MyAV.runState == 1){
        		try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        		
        	}

			try {
				MyAV.globalCacheSocket = new MulticastSocket(9131);
				MyAV.globalCacheGroup = InetAddress.getByName(MyAV.host("239.255.250.250"));
				// Joining is skipped when the address resolves to a loopback address.
				if (!MyAV.globalCacheGroup.isLoopbackAddress()) MyAV.globalCacheSocket.joinGroup(MyAV.globalCacheGroup);

				long gcStartTime = (new Date()).getTime();
				
			    while(AppState.stopFlag != 1 && MyAV.globalCacheSocket != null){
	
	        		if(MyAV.runState == 0){
	
	    				byte[] buf = new byte[512];
	    				DatagramPacket recv = new DatagramPacket(buf, buf.length, MyAV.globalCacheGroup, 64767);
	    				
	    				try {
		  					System.out.println("waiting for gbcache");
	
	    					if (MyAV.globalCacheSocket != null) {
	
		  						System.out.println("socket responded");
	    						// receive blocks until a datagram arrives, so the 32-second check
	    						// below runs only after one does; an IOException here is ignored.
	    						MyAV.globalCacheSocket.receive(recv);
	    						
	    					}
	
	    				} catch (IOException ee) {
	    				}
	    				InetAddress addr = recv.getAddress();
	
	    				String gbch = addr + "";
	    				gbch = gbch.replace("/", "");
	
						String s = new String(buf) + "\r\n";
						if(s != null && s.contains("GlobalCache_") == true){
							
							// The UUID is the text after "UUID=GlobalCache_" up to the next ">",
							// and the model is found the same way after "Model=". Example:
							// "Model=iTachIP2IR>" gives ITACHIP2IR after upper-casing, which
							// selects transceiver 3.
							String guuid  = MyAV.findMatch("(?<=UUID=GlobalCache_)(.*?(?=>))",s);
	  						int found = MyAV.deviceUuids.indexOf(guuid);
							if(found < 0){
								
		        	        	// The UUID is appended first, and the other lists are filled with
		        	        	// set at its index, so each must already have a slot there or set
		        	        	// throws.
		        	        	MyAV.deviceUuids.add(guuid);
		        				
		        				int info_base = MyAV.deviceUuids.indexOf(guuid);
								
								String regex = "(?<=Model=)(.*?(?=>))";
								String modname = MyAV.findMatch(regex,s);
	    						// Without a model only the UUID is recorded, and the other fields
	    						// at that index are left as they were.
	    						if(modname != null){
	    							
		    						modname = modname.toUpperCase(Locale.US);
		
		    						// The 90 ms reachability probe and the 150 ms pause both come
		    						// before lookupDeviceId, whose result is stored as the MAC.
		    						InetAddress.getByName(gbch).isReachable(90);
		    						
									try {
										Thread.sleep(150);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									String gcMac = MyAV.lookupDeviceId(gbch);
		    						MyAV.deviceMacs.set(info_base,gcMac);
		    						System.out.println("uuid=" + guuid + " modname="  + modname + " ip=" + gbch + " mac=" + gcMac);
		    						int transceiverId = 1;
		    						
		    						if(modname.equals("ITACHIP2IR"))
		    							transceiverId = 3;
		    						
		    						MyAV.deviceModuleNames.set(info_base, "GBH!" +transceiverId);
		    						MyAV.deviceIps.set(info_base, gbch );
		    						MyAV.deviceMacs.set(info_base, gcMac );
		    						MyAV.deviceModels.set(info_base, modname );
		    						MyAV.deviceMakes.set(info_base, "GLOBALCACHE");
		    						MyAV.deviceTypes.set(info_base, "^IRB");
		    						
		    						// The owner's list is refreshed and irMode set to 2 only after
		    						// all fields are written.
		    						owner.updateDeviceList();
		    						MyAV.irMode=2;
	    						}
	    						
							}
							else{
								
	        	        		// A known unit only gains an IP when none is recorded; an existing
	        	        		// IP is kept.
	        	        		if(MyAV.deviceIps.get(found) == null){
	        	        			MyAV.irMode=2;
	    							MyAV.deviceIps.set(found, gbch );
	        	        			
	        	        		}
	    						
							}
						}
	        		}
	        		else{
	        			try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
	        			
	        		}
	        		// On timeout the method returns at once, skipping the 250 ms pause.
	        		if(((new Date()).getTime() - gcStartTime > 32000) && MyAV.globalCacheSocket != null){
						MyAV.globalCacheSocket.close();MyAV.globalCacheSocket=null;
						return;
					}
	        		try {
						Thread.sleep(250);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
		    	}
			} catch (IOException e) {
			}
		}

}
