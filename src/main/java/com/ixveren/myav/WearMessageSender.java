/*
 * Sends one message string to the wearable node MyAV.wearNodeId through the Google Play services
 * Wearable MessageApi on its own thread, building and connecting a new client for each send.
 */
package com.ixveren.myav;

import java.util.Date;
import java.util.concurrent.TimeUnit;

class WearMessageSender extends Thread {
				final MyAV activity;
				final String message;
				
				WearMessageSender(MyAV activity,String message) {
			        this.activity = activity;
			        this.message = message;
			    }
			
				@Override
				public void run() {
					
					// If the last send was more than 300 ms ago, this records the current time and
					// waits 500 ms before sending; otherwise it sends at once.
					if (MyAV.lastWearSendTime<(new Date().getTime()-300)) {
						MyAV.lastWearSendTime=new Date().getTime();
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} 
					com.google.android.gms.common.api.GoogleApiClient mGoogleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(activity).addApi(com.google.android.gms.wearable.Wearable.API).build();
					// Waits up to 800 ms for the connection. sendMessage is called whatever the
					// connection outcome, and the client is disconnected afterwards.
					mGoogleApiClient.blockingConnect(800L, TimeUnit.MILLISECONDS);
					com.google.android.gms.wearable.Wearable.MessageApi.sendMessage(mGoogleApiClient, MyAV.wearNodeId, message, null);
					mGoogleApiClient.disconnect();
				}
				
			
			}
