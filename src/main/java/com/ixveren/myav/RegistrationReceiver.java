/*
 * Listens on activity.commandSocket for replies for about 22 seconds. It first waits until
 * runState leaves 1 or AppState.stopFlag becomes 1, then waits a further 1.85 seconds. It receives
 * packets with a 5-second timeout while the socket is open and runState is not 10. A reply
 * containing ',?V="' counts as registered: it shows a toast, looks up a device id for the sender
 * and starts a ReachabilityProbeTask. A 'Not yet registered' reply only shows a toast.
 * CommandBroadcaster sends on the same socket, and closing it from either class ends both loops.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

class RegistrationReceiver implements Runnable {
	final MyAV activity;
    RegistrationReceiver(MyAV activity) {
        this.activity = activity;
    }
	
	@Override
	public void run() {
		DatagramPacket networkPacket;
		long networkTimerCount=0;
		System.out.println("butyip====pre multicast");
		while (((MyAV.runState==1)) && (AppState.stopFlag!=1)) {
			try {
				Thread.sleep(150);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
		}
		System.out.println("butyip====post multicast");
		byte[] commandBuffer;
		try {
					
					try {
						try {
							Thread.sleep(1850);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						networkTimerCount = new Date().getTime();
						while ((activity.commandSocket!=null)&&(activity.commandSocket.isClosed()==false)&&(MyAV.runState!=10)) {
							if (MyAV.runState==0) {
								 // The string is built from the whole 1 KB buffer, not just the
								 // received length, so it carries trailing zero characters; the
								 // contains checks still match.
								 commandBuffer = new byte[1024];
		                		 networkPacket = new DatagramPacket(commandBuffer, commandBuffer.length);
		                		 // If no packet arrives within 5 seconds, receive throws
		                		 // SocketTimeoutException. That is an IOException, caught by the
		                		 // outer handler, and it ends the thread.
		                		 activity.commandSocket.setSoTimeout(5000);
		                		 activity.commandSocket.receive(networkPacket);
								String networkData;
								networkData = new String(commandBuffer);
			                	String networkDataAddr = ""+networkPacket.getAddress();
			                	networkDataAddr = networkDataAddr.replace("/","");
			                	InetAddress address = InetAddress.getByName(networkDataAddr);
			                	address.isReachable(90);
			                	System.out.println("butyip======"+networkDataAddr+" "+networkData);
									if ((networkData!=null)&&((networkData.contains(",?V=\"")==true)||(networkData.contains("Not yet registered")==true))) {
										String deviceId;
										if (networkData.contains("Not yet registered")==true) {
											MyAV.showToast(activity,"LightwaveRF:Not yet Registered See Wifilink",true);
										} else {
											String deviceIp = networkDataAddr;
											MyAV.showToast(activity,"LightwaveRF:Registered",true);
											deviceId = MyAV.lookupDeviceId(deviceIp);
											// The probe gets the broadcast address, the looked-up
											// device id and null for the trailing arguments.
											new ReachabilityProbeTask(activity).execute("LIGHTWAVERF","!LIGHTS",MyAV.host("255.255.255.255"),deviceId,"LIGHTWAVERF",null,null,null,null);
										}
									}
									//stop listening after 22 seconds
									if ((new Date().getTime()-networkTimerCount)>22000) {
										if (activity.commandSocket!=null) {
											activity.commandSocket.close();
											activity.commandSocket=null;
										}
									}
			                	
								 
							} else {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
						}
					} catch (SocketException e) {
						//socket closed, stop listening
		    		} 
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}						
}
