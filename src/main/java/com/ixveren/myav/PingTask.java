/*
 * Pings one host with the system ping tool off the UI thread. On success with no action given, it
 * appends the host to the comma-separated MyAV.reachableHosts. MyAV.pendingPings counts the tasks
 * in flight: onPreExecute raises it and onPostExecute lowers it.
 */
package com.ixveren.myav;

import android.os.AsyncTask;

import java.io.IOException;

public class PingTask extends AsyncTask<String, Void, String> {

	final MyAV activity;
	
	protected PingTask(MyAV m){
		  this.activity = m;
	  }
	
	protected String pingHost(String... params) {
		
		String host = params[0];
		String action = params[1];
		
		// The value 99 survives a failed exec or an interrupt, so in those cases the host is not
		// recorded.
		int pingStatus = 99;
		
		Runtime runtime = Runtime.getRuntime();
		try {
			// One packet with a two-second wait; an exit value of 0 means a reply came back.
			Process ping = runtime.exec("/system/bin/ping -c1 -W2 "+host);
			ping.waitFor();
			pingStatus = ping.exitValue();
				
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
			
	
		if(pingStatus == 0 && action == null){
			// The first host starts the list with no comma: null, then "a", then "a,b".
			if(MyAV.reachableHosts != null){
				MyAV.reachableHosts += ",";
			} else {
				MyAV.reachableHosts = "";
			}
			
			MyAV.reachableHosts += host;
		}
		
		return pingStatus+"";	    	
	  }

	  protected void finishPing(String pingStatus) {
	   super.onPostExecute(pingStatus);
	   MyAV.pendingPings--;
	  }

	  protected String doInBackground(String... params) {
	    return pingHost(params);
	  }

	  // This runs in UI when background thread finishes
	  protected void onPostExecute(String result) {
	    finishPing(result);
	  }

	  @Override
	  protected void onPreExecute() {
		  MyAV.pendingPings++;
	  }

	
	
}
