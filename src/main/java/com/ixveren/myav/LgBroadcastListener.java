/*
 * Reads replies on the owner's broadcastSocket, the same socket BroadcastSender sends from, and
 * starts a ReachabilityProbeTask for each reply that starts with "&s". It waits while runState is
 * 1. It stops when the socket is closed or nulled, when runState becomes 10, or on a socket error.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

/**
* Runnable for discovering LG / Netcast
*/
class LgBroadcastListener implements Runnable {
	final MyAV owner;
		LgBroadcastListener(MyAV MyAV_this) {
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
				long lgStartTime = (new Date()).getTime();
			    while(owner.broadcastSocket != null && owner.broadcastSocket.isClosed() != true && MyAV.runState != 10){
        			if(MyAV.runState == 0){
        				
						byte[] receiveData = new byte[1024];
						
						DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
						
						// receive blocks. When BroadcastSender closes the socket, the blocked call
						// throws a SocketException, which ends this loop through the catch below.
						owner.broadcastSocket.receive(receivePacket);
						
						String lgBroadcastReply = new String(receiveData);
						String lgDevIp = "" + receivePacket.getAddress();
						lgDevIp = lgDevIp.replace("/", "");
						
						// A 90 ms reachability probe and a 100 ms pause come before the details
						// lookup.
						InetAddress.getByName(lgDevIp).isReachable(90);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						if(lgBroadcastReply != null && lgBroadcastReply.startsWith("&s")){
							
							String tempModName = "LGBDPDMR";
							
							// The model name fills three arguments. Elements 0 and 2 of the result
							// go to the probe task with the IP, the looked-up ID and the model,
							// and the last four slots are null.
							String[] seachReplyParts = owner.findDeviceDetails(lgDevIp,tempModName,tempModName,tempModName,null);
							
							String	tempMacAddr = MyAV.lookupDeviceId(lgDevIp);
							
							if(seachReplyParts[0] != null && tempMacAddr != null && tempMacAddr.equals("00:00:00:00:00:00") != true)
								new ReachabilityProbeTask(owner).execute(new String[] {seachReplyParts[0],seachReplyParts[2],lgDevIp,tempMacAddr,tempModName,null,null,null,null});
							
						}
						// This check runs only after a reply arrives, so with no replies the
						// socket is closed by BroadcastSender instead.
						if(((new Date()).getTime() - lgStartTime > 32000) && owner.broadcastSocket != null){ 
							owner.broadcastSocket.close();owner.broadcastSocket=null;
						}

					}
					else{
					
						try {
							
							Thread.sleep(1000);
							
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					
					}
					
				}
			} catch (SocketException e) {
				System.err.println("lg broadcast socket exeception" + e);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
}
