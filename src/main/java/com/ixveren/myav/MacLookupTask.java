/*
 * Finds the hardware id of a host and, when device details turn up for it, records a new device in
 * MyAV's shared lists. lookupAndStore runs in doInBackground. It probes the host, waits 150 ms,
 * asks lookupDeviceId for the id, then passes the normalized MAC from the arguments to
 * findDeviceDetails.
 */
package com.ixveren.myav;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

public class MacLookupTask extends AsyncTask<String, Object, String>{
	final MyAV activity;
	    
	public MacLookupTask(MyAV mActivity) {
		activity = mActivity;
	} 

	protected String lookupAndStore(String... z_args) {
		String ip = z_args[2].replace("/","");
		String passedMac=z_args[1].trim().replace("-","").toUpperCase(Locale.US);
		String macAddr=null;
		// Touch the host so that it shows up in the ARP table
		try {
			InetAddress.getByName(ip).isReachable(90);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			Thread.sleep(150);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		macAddr=MyAV.lookupDeviceId(ip);
		
		if(macAddr!=null){
			String[]	details=activity.findDeviceDetails(ip,passedMac,passedMac,passedMac,null);
			if(details!=null && details[1]!=null){
				// An id already in the list only gets its IP filled in, and only when none is
				// stored. A new id is appended, and its index is found again before the parallel
				// lists are set.
				int index=MyAV.deviceUuids.indexOf(macAddr);
				if(index<0){
					MyAV.deviceUuids.add(macAddr);
					index=MyAV.deviceUuids.indexOf(macAddr);
					MyAV.deviceMacs.set(index,macAddr);
					MyAV.deviceIps.set(index,ip);
					MyAV.deviceMacs.set(index,macAddr);
					MyAV.deviceModels.set(index,details[1]);
					MyAV.deviceNames.set(index,details[0]);
					MyAV.deviceTypes.set(index,details[2]);
				}else{
					if(MyAV.deviceIps.get(index)==null)MyAV.deviceIps.set(index,ip);
				}
				
			}
		}
		return null;
	}

	@Override
	protected String doInBackground(String... z_args) {
		return lookupAndStore(z_args);
	}

}
