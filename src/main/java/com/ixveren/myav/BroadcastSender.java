/*
 * Repeatedly sends a fixed 32-byte UDP broadcast to the local subnet on port 9736 while
 * MyAV.runState is 0. It uses the owner's broadcastSocket, which LgBroadcastListener reads replies
 * from. It first waits out runState 1 and may pause briefly. It then loops until the socket is
 * closed or runState becomes 10, and closes the socket itself about 32 seconds after starting.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

/**
* Runnable for sending delayed UDP broadcasts for device discovery
*/
class BroadcastSender implements Runnable {
	final MyAV owner;
		BroadcastSender(MyAV MyAV_this) {
			owner = MyAV_this;

		}
		@Override
		public void run() {
	        
        	// Polls every 150 ms, and nothing is sent while runState is 1.
        	while(MyAV.runState == 1){
        		try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        		
        	}

        	try {
        		
        		if(MyAV.delayBroadcast == true){
				
        			try {
        				
        				Thread.sleep(350);
        				
        			} catch (InterruptedException e) {
        				
        				e.printStackTrace();
        				
        			}
        			
        		}
        		
        		long bheBroadcastStartTime = (new Date()).getTime();

				// The first eight bytes are a fixed header and bytes 8 to 31 are all 0x01; the
				// same array is sent on every pass.
				byte[] sendData = new byte[32];
				sendData[0] = (byte) 0xAA;
				sendData[1] = 0x17;
				sendData[2] = 0x02;
				sendData[3] = 0x00;
				sendData[4] = 0x01;
				sendData[5] = 0x00;
				sendData[6] = 0x00;
				sendData[7] = 0x00;
				
				for(int tt = 8; tt < 32; tt++){
					
					sendData[tt] = 0x01;
					
				}
				
			    while(owner.broadcastSocket != null && owner.broadcastSocket.isClosed() != true && MyAV.runState != 10){
        			if(MyAV.runState == 0){

	    				InetAddress ipp = InetAddress.getByName(MyAV.host(MyAV.subnetPrefix + "255"));
	    				DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, ipp, 9736);
            			
				        owner.broadcastSocket.setBroadcast(true);
				        owner.broadcastSocket.send(sendPacket);
				        
				        // Sends happen at roughly 0, 10, 20 and 30 seconds. The check after the
				        // fourth sleep sees about 40000 ms elapsed, over 32000, so the socket is
				        // closed and nulled, which ends this loop and the LG listener's loop too.
				        Thread.sleep(10000);

						if(((new Date()).getTime() - bheBroadcastStartTime > 32000) && owner.broadcastSocket != null){ 
							
							owner.broadcastSocket.close();
							owner.broadcastSocket=null;
							
						}
        			}
        			else{
        				try {
							// Other nonzero states only idle here, so the 32-second cutoff is not
							// checked while they last.
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
        			
        			}

				}
			} catch (SocketException e) {
				// Any of these exceptions ends the sending for good, because the try surrounds the
				// whole loop.
				System.err.println(e);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Thread.currentThread().setPriority(1);
	    	
					
		}
}
