/*
 * Keeps checkbox state: ticks on ids above 8999 are tracked in MyAV.checkedIds, and any lower id
 * sets the single MyAV.checkedState flag to 1 or 0.
 */
package com.ixveren.myav;

import android.widget.CompoundButton;

class CheckedIdListener implements CompoundButton.OnCheckedChangeListener
{
	final MyAV owner;
	CheckedIdListener(MyAV owner) { this.owner=owner; }

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		
		int cheID=buttonView.getId();
		System.out.println("cheID=="+cheID+"isChecked="+isChecked);
		// Example: id 9001 ticked is appended to the list; when it is unticked, its first position
		// is looked up and that entry removed.
		if(cheID>8999)
		{
			if(isChecked) 
				MyAV.checkedIds.add(cheID); 
			else 
			{ 
				int rem=MyAV.checkedIds.indexOf(cheID);
				MyAV.checkedIds.remove(rem); 
			}
		}
		else
		{
			if(isChecked) MyAV.checkedState=1; else MyAV.checkedState=0;
		}
			
	}
}
