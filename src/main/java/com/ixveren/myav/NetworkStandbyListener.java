/*
 * Switches a device's network standby. The setting NETWORKSTANDBY is saved as 1 or 0, keyed by the
 * row's column 31, and mirrored into column 40. Then every button whose command is
 * NETWORKSTANDBYON or NETWORKSTANDBYOFF, matching the new state, is sent.
 */
package com.ixveren.myav;

import android.widget.CompoundButton;

class NetworkStandbyListener implements CompoundButton.OnCheckedChangeListener
{
	final MyAV owner;
	final int its;
	NetworkStandbyListener(MyAV owner, int its) { this.owner=owner; this.its=its; }

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		
		     String buttonType="NETWORKSTANDBYOFF";
			if(isChecked) 
			{ 
				owner.saveSetting("NETWORKSTANDBY",MyAV.deviceSettings[its][31],"1");
				MyAV.deviceSettings[its][40]="1";
				buttonType="NETWORKSTANDBYON";
			}
			else 
			{ 
				 owner.saveSetting("NETWORKSTANDBY",MyAV.deviceSettings[its][31],"0");
				MyAV.deviceSettings[its][40]="0";
				buttonType="NETWORKSTANDBYOFF";
			}
			// The scan stops at the first slot with no command, or after 400 slots; each matching
			// slot's code is sent wrapped in the row's columns 5 and 6.
			for(int slot=0;slot<400;slot++)
        	{
        		if(MyAV.buttons[its][2][slot]==null) break;
        		if(MyAV.buttons[its][2][slot].equals(buttonType))
        		{
        			MyAV.sendCommand(owner,MyAV.deviceSettings[its][5]+MyAV.buttons[its][0][slot]+MyAV.deviceSettings[its][6],its,MyAV.buttons[its][0][slot],slot,null);
        		}
        	}
		
			
	}
}
