/*
 * Adds or clears FLAG_KEEP_SCREEN_ON on the activity window according to the message's onoroff
 * boolean, so ScreenOnListener can change window flags by posting here.
 */
package com.ixveren.myav;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class ScreenFlagHandler extends Handler
{
	final MyAV owner;
	ScreenFlagHandler(MyAV owner) { this.owner=owner; }

	public void handleMessage(Message msg)
	{
		Bundle data=msg.getData();
		boolean onoroff=data.getBoolean("onoroff");
	   
		if (onoroff)
		{ 
        	owner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {       	
        	owner.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        	
  	    }
		
		
		
	}
}
