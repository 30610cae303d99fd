/*
 * Sends an NLAI command for a tapped item: the view's tag holds a decimal index and its content
 * description holds the device row.
 */
package com.ixveren.myav;

import android.view.View;

class HexIdClickListener implements View.OnClickListener
{
	final MyAV owner;
	HexIdClickListener(MyAV owner) { this.owner=owner; }

	public void onClick(View v)
    {

		String tag=(String)v.getTag();
	    String dc=(String)v.getContentDescription();
	    int focusRow=Integer.parseInt(dc);
	    String uri="";
	    int index=Integer.parseInt(tag);
	    // two-digit hex code
	    String hexIndex = Integer.toHexString(index);
        // Example: tag 10 gives a, padded to 0a, so uri is NLAI00000a----; an index of 256 or more
        // gives three digits.
        if(hexIndex.length()==1) hexIndex="0"+hexIndex;
	    uri="NLAI0000"+hexIndex+"----";
	        // The row's columns 5 and 6 wrap the command, and 9999 goes where
	        // NetworkStandbyListener passes a slot number.
	        MyAV.sendCommand(owner,MyAV.deviceSettings[focusRow][5]+uri+MyAV.deviceSettings[focusRow][6],focusRow,uri,9999,v);
		        
    }
}
