/*
 * Checks whether a device at a given IP answers and, if it does, writes it into MyAV's shared
 * device lists and adds it as a tab. connectDevice runs on the worker thread and reports each step
 * through publishProgress. appendProgress adds every message on a new line to the status TextView
 * with id 60009, so statusText grows over the whole run. onPreExecute writes the opening line
 * there before the work starts.
 */
package com.ixveren.myav;

import android.os.AsyncTask;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

public class DeviceConnectTask extends AsyncTask<String, String, String> {
	final MyAV activity;
	TextView statusView;
	String statusText;
	
	protected DeviceConnectTask(MyAV mActivity) {
	    super();
		activity = mActivity;
		statusView = (TextView) activity.findViewById(60009);
		statusText = "";
	} 

	/**
	 * Args are name, model, IP, description URL, open-port spec and type. Steps run in order: a
	 * uPnP result, then ping and MAC lookup, then a reachability probe, then a socket connect. The
	 * device is added as a tab only when a non-zero MAC is found or the port answers (then it is
	 * listed under its IP). Always returns null.
	 */
	protected String connectDevice(String... z_args)
	{
		String upnpName = z_args[0];
		String upnpModel = z_args[1];
		String ip = z_args[2];
		String xmlUrl=z_args[3];
		String openPort=z_args[4];
		String type=z_args[5];
		String macaddress=null;
		
		int TO =500;
        int i=0;
        String upnpMac=null;
        
        // Give a running uPnP scan a few seconds to report this address
        if(xmlUrl!=null && xmlUrl.length()>5){
        	publishProgress("Checking for live uPnP info at "+ ip+xmlUrl);
        	System.out.println("xmlurl="+xmlUrl);
	        // With a single entry for this IP, the break leaves the polling loop. With duplicate
	        // entries it only ends the scan of entries, so polling continues and may set upnpMac
	        // again.
	        for(i=0;i<6;i++){
	        	try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
	        	int localindex=MyAV.deviceIps.indexOf(ip);
	        	if(localindex>=0){
	        		// With the IP listed more than once, entries from its first to its last
	        		// occurrence are scanned. The first one with a model tag that is set and free
	        		// of TIMEOUT supplies the MAC.
	        		if(Collections.frequency(MyAV.deviceIps,ip)>1){
	        			int lx=MyAV.deviceIps.lastIndexOf(ip);
	        			for(;localindex<lx+1;localindex++){
		        			if(MyAV.deviceIps.get(localindex).equals(ip)){
		        				String checktag=MyAV.deviceModels.get(localindex);
		        				if(checktag!=null && !checktag.contains("TIMEOUT")){
		        		        	upnpMac=MyAV.deviceMacs.get(localindex);
		        					break;
		        				}
		        				
		        			}
		        		}
	        		}else{
	        			int li=MyAV.deviceIps.indexOf(ip);
	        			String checktag=MyAV.deviceModels.get(li);
	        			if(checktag!=null && !checktag.contains("TIMEOUT")){
		        		     upnpMac=MyAV.deviceMacs.get(li);
	        			break;
	        			}
	        			
	        		}
	        	}
	        }
        }
        System.out.println("maccy==="+upnpMac);
        
        if(upnpMac==null){
        	publishProgress(		"Pinging "+ ip);
        	String pingResult;
        	try {
        		// Runs a PingTask on the thread pool and blocks this worker until it finishes. An
        		// interrupt or an execution failure is recorded as Fail, and the later steps run
        		// regardless.
        		pingResult=	new PingTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ip,null).get();
    			
			} catch (InterruptedException e) {
				e.printStackTrace();
				pingResult="Fail";
			} catch (ExecutionException e) {
				e.printStackTrace();
				pingResult="Fail";
			}
        	publishProgress("Ping Result ="+pingResult);
        	try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	
        	// A null or all-zero MAC counts as not found. It triggers an isReachable probe with
        	// the 500 ms timeout, whose result is ignored, and then the lookup is repeated.
        	macaddress=MyAV.getMacAddress(ip);
        	if(macaddress==null || (macaddress!=null && macaddress.equals("00:00:00:00:00:00"))){
	        	try {
					InetAddress.getByName(ip).isReachable(TO);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
    	
        	}	
        	macaddress=MyAV.getMacAddress(ip);
        	publishProgress("Mac Result ="+macaddress);
        	if(macaddress==null || (macaddress!=null && macaddress.equals("00:00:00:00:00:00"))){	
        		publishProgress("Mac address could not be found, attempting to open socket instead");
	        	if (openPort!=null){
		    	    Socket socket;
		    	    // The port spec is cut down to the part before the first comma, then the part
		    	    // before the first ---. A spec starting with : or > goes through findMatch
		    	    // with a pattern for the text after that sign up to a slash; for :8080/path
		    	    // the pattern matches 8080.
		    	    if(openPort.contains(",")){	    	    	
		    			String[] opencheck=openPort.split(",");
		    			openPort=opencheck[0];
		    		}
		    		if(openPort.contains("---")){	    	    	
		    			String[] opencheck=openPort.split("---");
		    			openPort=opencheck[0];
		    		}    	    		    	    	
		    		if(openPort.startsWith(":") || openPort.startsWith(">") ){
		    			openPort = MyAV.findMatch("(((?<=:|>))(.*?(?=\\/)))", openPort);
		    		}
		    		if(openPort!=null){
			    	    try {
			    	        // A socket that connects means the port is open, so it is closed at
			    	        // once and lookupDeviceId supplies the id used as the MAC. Any
			    	        // exception, including a port that isn't a number, leaves macaddress
			    	        // as it was.
			    	        socket = new Socket(ip,Integer.parseInt(openPort));
			    	        if(socket!=null){
			    	        	socket.close();
			    	        	macaddress=MyAV.lookupDeviceId(ip);
			    	        	try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
			    	        	}
			    	    }
			    	    catch (Exception e) {e.printStackTrace();}
			    	    publishProgress("Mac Result ="+macaddress);
		    		}
	    		}
	    		
	        }
        	}else{
        		// The uPnP scan gave the MAC: no ping or probe is needed, and the device is
        		// added below as one found by them.
        		macaddress=upnpMac;
        	}

			if(macaddress!=null && !macaddress.equals("00:00:00:00:00:00")){
				publishProgress("Success! Adding to MyAV...");
				// The parallel lists are filled at the index indexOf returns for this MAC. If the
				// MAC was already in deviceUuids, that is the earlier entry, so the earlier entry
				// is overwritten.
				MyAV.deviceUuids.add(macaddress);
				
				int i2=MyAV.deviceUuids.indexOf(macaddress);
				MyAV.deviceMacs.set(i2,macaddress);
				MyAV.deviceIps.set(i2,ip);
								
				MyAV.deviceModels.set(i2,upnpModel);
				MyAV.deviceNames.set(i2,upnpName);
				MyAV.deviceTypes.set(i2,type);
				
					
				MyAV.deviceXmlUrls.set(i2,xmlUrl);
				MyAV.deviceHandled.set(i2,"YMANIP");
					
				activity.updateDeviceList();
				// Resets discovery and adds the device as a tab
				MyAV.discoveryStep=0;
				activity.addFoundDevice(i2);
							
			}else{
    		    publishProgress("Sorry, cannot connect to this IP address it appears to be dead.");
			}	
		
		return null;
	}
	
	protected void showResult(String s){
		super.onPostExecute(s);
	}
	
	protected void appendProgress(String... text) {
        super.onProgressUpdate(text);
       
        // The view is looked up on every update. While no view with id 60009 exists, messages are
        // dropped and statusText does not grow.
        statusView = (TextView) activity.findViewById(60009);
		if(statusView!=null){		
			statusText=statusText+"\n"+text[0];
			statusView.setText(statusText);
			
		}
		
        
      }
	
	@Override
    protected void onPostExecute(String result) {
        showResult(result);
    }
	
	@Override
    protected void onPreExecute() {
		int px36= (int) (MyAV.screenHeight * 0.035);
		
		statusView = (TextView) activity.findViewById(60009);
		if(statusView!=null){		
			statusText=statusText+"\nAttempting to connect... Please wait";
			statusView.setText(statusText);
			
		}
    }

	@Override
    protected void onProgressUpdate(String... Messages) {
        appendProgress(Messages);
    }

	@Override
	protected String doInBackground(String... z_args) {
		return connectDevice(z_args);
	}

}
