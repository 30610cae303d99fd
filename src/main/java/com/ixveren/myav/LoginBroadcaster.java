/*
 * Broadcasts a fixed notify string over UDP on activity.loginSocket to port 7624 every 10 seconds
 * for about 32 seconds, then closes the socket. It waits while runState is 1 and adds a start
 * delay when MyAV.slowStartLogin is set. It keeps looping while the socket is open and runState is
 * not 10, and sends only when runState is 0.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

class LoginBroadcaster implements Runnable {
			final MyAV activity;
			LoginBroadcaster(MyAV activity) {
		        this.activity = activity;
		    }
			
			@Override
			public void run() {
				while (MyAV.runState==1) {
					try {
						Thread.sleep(150);
					} catch (InterruptedException e3) {
						e3.printStackTrace();
					}
				}
				String registerNotifyStr;
				DatagramPacket networkPacket;
				long networkTimerCount=0;
				
				try {
					if (MyAV.slowStartLogin==true) {
						try {
							Thread.sleep(1350);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
					}
					byte[] registerNotifyBuffer;
					
					networkTimerCount = new Date().getTime();
					while ((activity.loginSocket!=null)&&(activity.loginSocket.isClosed()==false)&&(MyAV.runState!=10)) {
						if (MyAV.runState==0) {
							// The broadcast address is resolved again on every sending pass.
							InetAddress broadcastAddress = InetAddress.getByName(MyAV.host("255.255.255.255"));
							registerNotifyStr = "NOTIFY OREMOTE LOGIN";
							registerNotifyBuffer=registerNotifyStr.getBytes();
							networkPacket = new DatagramPacket(registerNotifyBuffer, registerNotifyBuffer.length, broadcastAddress, 7624);
							activity.loginSocket.setBroadcast(true);
							activity.loginSocket.send(networkPacket);
							// Sends go out at about 0, 10, 20 and 30 seconds. The check after the
							// last sleep sees 40 > 32 and closes the socket, which ends the loop.
							Thread.sleep(10000);
							//stop broadcasting after 32 seconds
							if ((new Date().getTime()-networkTimerCount)>32000) {
								if (activity.loginSocket!=null) {
									activity.loginSocket.close();
									activity.loginSocket=null;
								}
								
							}
							
						} else {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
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
				// The priority is lowered only once the loop has ended.
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				
		
			}			
		}
