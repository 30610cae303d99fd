/*
 * Handles a startup tick box for one device: ticking stores START before the device's column 31
 * value in this row of MyAV.startupDevices, and unticking stores the value alone. updateStartup is
 * then called with the changed list.
 */
package com.ixveren.myav;

import android.widget.CompoundButton;

class PowerToggleListener implements CompoundButton.OnCheckedChangeListener
{
	final MyAV owner;
	final int row;
	final int device;
	PowerToggleListener(MyAV owner, int row, int device) 
	{ 
		this.owner=owner; this.row=row;
		this.device=device; 
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(isChecked) MyAV.startupDevices.set(row, "START"+MyAV.deviceSettings[device][31]); else MyAV.startupDevices.set(row, MyAV.deviceSettings[device][31]);
		owner.updateStartup();
		
			
	}
}
