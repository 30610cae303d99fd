/*
 * Tears down and rebuilds the app when a message arrives. First stopFlag goes to 9, and pairing
 * and session state is cleared. Next, connections for all 20 device rows are closed, and the
 * device, button, page and entry tables are replaced with empty arrays. Any open popup is
 * dismissed and the main layout is rebuilt for item itt. stopFlag ends at 11, which lets
 * AlertMessageThread stop waiting.
 */
package com.ixveren.myav;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.ixveren.myav_pioneer_trial.R;

import java.io.IOException;

class ResetHandler extends Handler
{
	final MyAV owner;
	ResetHandler(MyAV owner) { this.owner=owner; }

	public void handleMessage(Message msg)
	{
		Bundle data=msg.getData();
		int ip=data.getInt("itt");
	   
		
		// While stopFlag is 9, AlertMessageThread keeps waiting because 9 is below 10, and
		// SocketConnectThread stops waiting for a pairing scan.
		AppState.stopFlag=9;
	  	
	  	MyAV.popupLock=0;
	                AppState.lastSessionId=null;
	                AppState.lastSessionName=null;
	                AppState.lastCookie=null;
	                AppState.lastDeviceId=null;
	                AppState.channelBuffers = new StringBuilder[20];
	                AppState.securePairingApi=null;
	                AppState.pairingActive=false;
	                AppState.scanActive=false;
	               MyAV.connectionStatus="";
		// close every open device connection
		for(int its=0;its<20;its++)
		{
		
		// Column 34 of each row is cleared before that row's socket and websocket client are
		// closed.
		MyAV.deviceSettings[its][34]=null;
		// An IOException from closing the socket skips that row's client disconnect, but the loop
		// still moves on to the next row.
		try
		  {
			if(MyAV.sockets[its]!=null)
			{
			if(MyAV.sockets[its].isConnected())
			MyAV.sockets[its].close();
			}
			if(ConnectionState.connected[its]!=null)
			if(ConnectionState.connected[its])
			if(ConnectionState.clients[its]!=null)
				{
					ConnectionState.clients[its].disconnect();
					ConnectionState.connected[its]=false;
				}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		}
		
		
		
		
		AppState.lastDeviceId=null;
		AppState.lastSessionName=null;
		AppState.lastCookie=null;
		AppState.lastSessionId=null;
		MyAV.lastDeviceIndex=999;
		MyAV.lastButtonIndex=999;
		MyAV.lastPageIndex=999;
		
		MyAV.loadCounter=0;
				
        	// The new arrays have the sizes the rest of the code indexes: 20 rows of 60 settings,
        	// 20 rows by 20 fields by 400 button slots, and 10 pages of 35 settings.
        	MyAV.deviceSettings=new String[20][60];
        	MyAV.currentDevice=999;
        	MyAV.buttons=new String[20][20][400];
        	MyAV.pageSettings=new String[10][35];
        	MyAV.refreshSeconds=1800;
    		MyAV.statusLines=new String[3];
    		MyAV.entries=new String[20][200][20];
    		
    	   if(owner.popup!=null)
    	   if(owner.popup.isShowing())
   	    		{
   	    		owner.popup.dismiss();
   	    		System.out.println("DISMISSING 14194");
   	    		}
    		
    	    
 
    	MyAV.pageIndex=0;
		MyAV.activeItem=ip;

		// The layout is rebuilt only when the main layout exists; stopFlag still ends at 11 either
		// way.
		LinearLayout llm = (LinearLayout) owner.findViewById(R.id.main);
       if(llm!=null)
       {
    	   llm.removeAllViewsInLayout();
    	   llm.removeAllViews();
    	   owner.buildMainLayout(llm,ip);
       }
 	   AppState.stopFlag=11; 
		
	}
}
