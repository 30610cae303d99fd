/*
 * Passes a button click to MyAV.handleButton after clearing MyAV.lastSelection, with the device
 * index parsed from the content description, the tag as the button value and the view id.
 */
package com.ixveren.myav;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	final MyAV activity;

	ButtonClickListener(MyAV activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		MyAV.lastSelection=null;
		String number = (String) v.getTag();
		int ids = v.getId();
	    String fullvid = (String) v.getContentDescription();
	    int viewid = 0;
	    int tempid = 0;
	    // For "2%-%5" the device index is 2.
	    if (fullvid.contains("%-%")) {
	        String[] split = fullvid.split("%-%");
	        tempid = Integer.parseInt(split[0]);
	        viewid = Integer.parseInt(split[1]);
	    } else {
	        tempid = Integer.parseInt(fullvid);
	    }
	    activity.handleButton(tempid, number, ids);
	}
}
