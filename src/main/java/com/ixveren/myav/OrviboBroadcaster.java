/*
 * Sends a fixed six-byte query on AppState.unicastSocket every 2 s while MyAV.runState is 0. The
 * target is MyAV.subnetPrefix with "255" appended, resolved through MyAV.host. Sending starts
 * after runState leaves 1 and an optional 450 ms delay. Once more than 12 s have passed the loop
 * breaks. The socket is closed and cleared only if no device of its make has been recorded, so
 * OrviboReceiver keeps listening on it when one has.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

class OrviboBroadcaster implements Runnable {

	final MyAV owner;
	
	OrviboBroadcaster(MyAV owner) {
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
						Thread.sleep(450);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
		        
		        // orvibo
    			long orviboStartTime = new Date().getTime();
		        
		        byte[] queryBytes = new byte[]{0x68,0x64,0x00,0x06,0x71,0x61};
		        
		        while (AppState.unicastSocket != null && !AppState.unicastSocket.isClosed() && MyAV.runState != 10) {
		        	if (MyAV.runState == 0) {
		        	   System.out.println("sending ORVIBO SHOUTOUT="+MyAV.subnetPrefix);
		        	   InetAddress address = InetAddress.getByName(MyAV.host(MyAV.subnetPrefix+"255"));
		               DatagramPacket uniip = new DatagramPacket(queryBytes, queryBytes.length,address,10000);
		               AppState.unicastSocket.setBroadcast(true);
		               AppState.unicastSocket.send(uniip);
		            Thread.sleep(2000);
		            
		            // Time is checked after each 2 s sleep, so the stop happens at the first check
		            // past 12 s, whether or not the socket is kept.
		            if ((new Date().getTime()-orviboStartTime > 12000) && AppState.unicastSocket != null) {
		            	if (MyAV.deviceMakes.indexOf("ORVIBO")<0) {
		            		AppState.unicastSocket.close();
		            		AppState.unicastSocket=null;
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
		// The priority is lowered only after the loop, so the sends run at the starting priority.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	}

}
