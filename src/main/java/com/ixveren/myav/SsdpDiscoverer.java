/*
 * Sends SSDP M-SEARCH requests to the multicast group on port 1900, repeating until
 * MyAV.ssdpTimeout seconds have passed. It waits while runState is 1, then loops while
 * AppState.stopFlag is not 1 and ssdpTimeout is below 999, sending only while runState is 0. Each
 * pass opens, uses and closes its own MulticastSocket.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Date;

class SsdpDiscoverer extends Thread {
				final MyAV activity;

				SsdpDiscoverer(MyAV activity) {
			        this.activity = activity;
			    }
				@Override
				public void run() {
						while ((MyAV.runState==1)) {
							try {
								Thread.sleep(150);
							} catch (InterruptedException e3) {
								e3.printStackTrace();
							}
						}
						long networkTimerCount=0;
						long nowTime;
						

						try {
							networkTimerCount = new Date().getTime();
							
							// The request asks every device type (ST ssdp:all) to answer within 3
							// seconds (MX).
							byte[] ssdpBuffer = "M-SEARCH * HTTP/1.1\r\nMan: \"ssdp:discover\"\r\nMX: 3\r\nHost: 239.255.255.250:1900\r\nST: ssdp:all\r\n\r\n".getBytes();
							DatagramPacket scp;
							MulticastSocket multicastSocket = null;
							
							while ((AppState.stopFlag!=1)&&(MyAV.ssdpTimeout<999)) {
								if ((MyAV.runState==0)&&(MyAV.ssdpTimeout<999)) {
									 
			                    	Thread.sleep(500);
			                    	// The socket binds local port 64965 on each pass and is closed
			                    	// before the next pass binds it again.
			                    	multicastSocket = new MulticastSocket(64965);
			                    	InetAddress multicastAddr = InetAddress.getByName(MyAV.host("239.255.255.250"));
			                    	if (!multicastAddr.isLoopbackAddress())
			                    		multicastSocket.joinGroup(multicastAddr);
				      	    		multicastSocket.setBroadcast(true);
			                    	multicastSocket.setTrafficClass(32);
			                    	// A TTL of 2 lets the request cross at most one router.
			                    	multicastSocket.setTimeToLive(2); 
			                        multicastSocket.connect(multicastAddr, 1900);
			                        scp = new DatagramPacket(ssdpBuffer, ssdpBuffer.length);
			                        multicastSocket.send(scp);
			                        multicastSocket.disconnect();
			                        multicastSocket.close();
			                    	Thread.sleep(1700);
			                        

									nowTime = new Date().getTime();
									//stop searching once the timeout in seconds has passed
									if ((MyAV.ssdpTimeout!=1)&&((nowTime-networkTimerCount)>(MyAV.ssdpTimeout*1000))) {
									    MyAV.ssdpTimeout=1000;
										break;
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
							// A SocketException, such as one from joining the group, ends the
							// search. The toast shows only while MyAV.multicastErrorCount is under
							// 2.
							if (MyAV.multicastErrorCount<2) {
								MyAV.showToast(activity.getApplicationContext(),"==========multicast transmission error============",false);
							}
			    		} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					
				}
}
