/*
 * Handles the keep-screen-on switch. The choice is saved as SCREENON 1 or 0, and a message
 * carrying the matching onoroff boolean is posted to owner.screenFlagHandler, which sets or clears
 * the window flag. The saved value and the window flag are therefore always changed together.
 */
package com.ixveren.myav;

import android.os.Bundle;
import android.os.Message;
import android.widget.CompoundButton;

class ScreenOnListener implements CompoundButton.OnCheckedChangeListener
{
	final MyAV owner;
	ScreenOnListener(MyAV owner) { this.owner=owner; }

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		
			if(isChecked) 
			{ 
				owner.saveSetting("SCREENON","SCREENON","1");
				Bundle bv = new Bundle();
                bv.putBoolean("onoroff",true);
	        	Message msg = new Message();
	        	msg.setData(bv);
	        	owner.screenFlagHandler.sendMessage(msg);
			}
			else 
			{ 
				 owner.saveSetting("SCREENON","SCREENON","0");
				Bundle bv = new Bundle();
                bv.putBoolean("onoroff",false);
	        	Message msg = new Message();
	        	msg.setData(bv);
	        	owner.screenFlagHandler.sendMessage(msg);
			}
			
			
	}
}
