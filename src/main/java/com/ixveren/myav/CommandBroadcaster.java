/*
 * Broadcasts a numbered command string over UDP on activity.commandSocket to port 9760 for about
 * 22 seconds. It first waits while MyAV.runState is 1 and adds a delay when MyAV.slowStartCommand
 * is set. It then loops while the socket is open and runState is not 10, sending only when
 * runState is 0. Closing and nulling the shared socket also ends the listening loop in
 * RegistrationReceiver, which reads the same socket.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

class CommandBroadcaster implements Runnable {
				final MyAV activity;

				CommandBroadcaster(MyAV activity) {
			        this.activity = activity;
			    }
				@Override
				public void run() {
					
					Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
					
					while ((MyAV.runState==1)) {
						try {
							Thread.sleep(190);
						} catch (InterruptedException e3) {
							e3.printStackTrace();
						}
					}
					
					String commandStr;
					DatagramPacket commandPacket;
					long networkTimerCount=0;
					
					try {
						if (MyAV.slowStartCommand==true) {
							try {
								Thread.sleep(1950);
							} catch (InterruptedException e2) {
								e2.printStackTrace();
							}
						}
						byte[] commandBuffer;
						
						networkTimerCount = new Date().getTime();
						InetAddress broadcastAddress = InetAddress.getByName(MyAV.host("255.255.255.255"));
						
						while ((activity.commandSocket!=null)&&(activity.commandSocket.isClosed()==false)&&(MyAV.runState!=10)) {
							if (MyAV.runState==0) {
								// Each packet embeds the current MyAV.commandCounter, which is
								// then incremented so that successive packets carry 5, then 6, and
								// so on.
								commandStr=":031F71,"+MyAV.commandCounter+",!F*p";
								MyAV.commandCounter++;
								commandBuffer = new byte[commandStr.length()];
								commandBuffer=commandStr.getBytes();
								commandPacket = new DatagramPacket(commandBuffer, commandBuffer.length, broadcastAddress, 9760);
								activity.commandSocket.setBroadcast(true);
								activity.commandSocket.send(commandPacket);
								
								// Sends are 6 seconds apart and the elapsed check runs after each
								// sleep. Sends therefore go out at about 0, 6, 12 and 18 seconds,
								// and the check at 24 seconds closes the socket.
								Thread.sleep(6000);
								//stop broadcasting after 22 seconds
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
						}	
					} catch (SocketException e) {
						// Any socket error, including a send on a socket that was closed
						// elsewhere, ends the thread.
						System.err.println(e);
		    		} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
