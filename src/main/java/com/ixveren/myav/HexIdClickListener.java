package com.ixveren.myav;

import android.view.View;

class HexIdClickListener implements View.OnClickListener
{
	final MyAV owner;
	HexIdClickListener(MyAV owner) { this.owner=owner; }

	public void onClick(View v)
    {

		String s=(String)v.getTag();
	    String dc=(String)v.getContentDescription();
	    int focusRow=Integer.parseInt(dc);
	    String uri="";
	    int ri=Integer.parseInt(s);
	    // two-digit hex code
	    String di = Integer.toHexString(ri);
        // For example, tag 10 gives "a", padded to "0a", so the uri is NLAI00000a----. Values
        // above 255 give more than two digits.
        if(di.length()==1) di="0"+di;
	    uri="NLAI0000"+di+"----";
	        MyAV.sendCommand(owner,MyAV.deviceSettings[focusRow][5]+uri+MyAV.deviceSettings[focusRow][6],focusRow,uri,9999,v);
		        
    }
}
