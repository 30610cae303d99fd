/*
 * Prepares network state and starts device search off the UI thread: with showMessage set it
 * warns, waits, then records the MAC, IP address and subnet prefix; afterwards it resets
 * setupState, may unlock orientation and searches when searchMode is 0.
 */
package com.ixveren.myav;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;

class WifiSetupThread extends Thread {
	final MyAV activity;
	final boolean showMessage;
	final Context context;

	WifiSetupThread(MyAV activity, boolean showMessage, Context context) {
		super();
		this.activity = activity;
		this.showMessage = showMessage;
		this.context = context;
	}

	@Override
	public void run() {
		if (showMessage) {
			MyAV.showToast(context, "!!!WAITING FOR WI-FI TO CONNECT!!!\n Wi-Fi has to be enabled and devices must be on the same Wi-Fi network", true);
			
			try {
	            // A fixed 10 s wait, not a connection check, comes before the Wi-Fi details are
	            // read.
	            Thread.sleep(10000);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }        
	        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
	        if (wifi!=null) {
	        	MyAV.macAddress = wifi.getConnectionInfo().getMacAddress();
	        	MyAV.ipAddress = activity.getIpAddress();
	        	int lastdot=MyAV.ipAddress.lastIndexOf(".");    
	        	MyAV.subnetPrefix = MyAV.ipAddress.substring(0, lastdot+1);  // include the dot    
	        }
		}
		
		MyAV.setupState = 0;
		
		   if (MyAV.layoutMode==0 && MyAV.orientationMode!=1 ) {
			   activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		   }
		  if (MyAV.searchMode==0) activity.startDeviceSearch("");
	}
}
