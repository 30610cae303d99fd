/*
 * Sends a fixed discovery datagram on the shared AppState.broadcastSocket every 2 s while
 * MyAV.runState is 0. It starts only after runState leaves 1, plus an optional 550 ms delay. Once
 * more than 12 s have passed it leaves the loop. It closes and clears the socket only if no device
 * of its make has been recorded, because GeeklinkReceiver reads replies on that same socket and
 * needs it left open when one exists.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

class GeeklinkBroadcaster implements Runnable {

	final MyAV owner;
	
	GeeklinkBroadcaster(MyAV owner) {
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
						Thread.sleep(550);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
		        
    			long geeklinkStartTime = new Date().getTime();
		        
		        // hex string to bytes
		        String geeklinkWOL = "ffee11000011effe";
                // The hex text turns into bytes two digits at a time, so the 16-digit string
                // yields 8 bytes. It is built once before the loop and resent unchanged.
                int len = (geeklinkWOL.length()/2);
                byte[] queryBytes = new byte[len];
                int g2 = 0;
                for (int i = 0; i < len; i++) {
                    queryBytes[i] = (byte) Integer.parseInt(geeklinkWOL.substring(g2, g2+2), 16);
                    g2 += 2;
                }
                
		        while (AppState.broadcastSocket != null && !AppState.broadcastSocket.isClosed() && MyAV.runState != 10) {
		        	if (MyAV.runState == 0) {
		        	   System.out.println("geeklinkdgram==sending geeklinkdgram SHOUTOUT=");
		        	   InetAddress broadcast = InetAddress.getByName(MyAV.host("255.255.255.255"));
		        	   DatagramPacket geekudpPacket = new DatagramPacket(queryBytes, queryBytes.length,broadcast,9001);
		               AppState.broadcastSocket.setBroadcast(true);
		               AppState.broadcastSocket.send(geekudpPacket);
		            Thread.sleep(2000);
		            
		            // Time is checked after each 2 s sleep, so the stop happens at the first check
		            // past 12 s. The break ends sending even when the socket stays open.
		            if ((new Date().getTime()-geeklinkStartTime > 12000) && AppState.broadcastSocket != null) {
		            	if (MyAV.deviceMakes.indexOf("GEEKLINK")<0) {
		            		AppState.broadcastSocket.close();
		            		AppState.broadcastSocket=null;
		            	}
		            	break;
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
		// The priority is lowered only after the loop ends, so all the sending runs at the
		// thread's starting priority.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	}

}
