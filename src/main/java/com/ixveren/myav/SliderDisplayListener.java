/*
 * Stores Y or N in column 44 of the device row, then saves that value under SLIDERDISPLAY keyed by
 * the row's column 1.
 */
package com.ixveren.myav;

import android.widget.CompoundButton;

class SliderDisplayListener implements CompoundButton.OnCheckedChangeListener
{
	final MyAV owner;
	final int row;
	SliderDisplayListener(MyAV owner, int row) { this.owner=owner; this.row=row; }

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		
			if(isChecked) MyAV.deviceSettings[row][44]="Y"; else MyAV.deviceSettings[row][44]="N";
			System.out.println("UPDATING SETTINGS");
			owner.saveSetting("SLIDERDISPLAY",MyAV.deviceSettings[row][1],MyAV.deviceSettings[row][44]);
		
			
	}
}
