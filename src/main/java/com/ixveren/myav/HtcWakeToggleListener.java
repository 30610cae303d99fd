/*
 * Handles the debug switch: ticking sets AppState.debugEnabled and, on htc devices, starts
 * MyAV.htcControl if it has not started; clearing only resets the flag and leaves htcControl
 * running.
 */
package com.ixveren.myav;

import android.widget.CompoundButton;

class HtcWakeToggleListener implements CompoundButton.OnCheckedChangeListener
{
	final MyAV owner;
	HtcWakeToggleListener(MyAV owner) 
	{ 
		this.owner=owner; 
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		
		    if(isChecked) 
		    {
		        AppState.debugEnabled=true;
		    	if(MyAV.manufacturer.equals("htc"))
		    	{
		    		if(MyAV.htcControl!=null)
		    		if(!MyAV.htcControl.isStarted()) MyAV.htcControl.start();
		    	}
		    }
		    else 
		    {
		        AppState.debugEnabled=false;

		    }
			
	}
}
