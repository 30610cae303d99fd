/*
 * Turns a click on an action view into a device command: the view's tag gives the action id and
 * its content description the device index, and both go to MyAV.sendCommand.
 */
package com.ixveren.myav;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	final MyAV activity;

	ActionClickListener(MyAV activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		String actionid = (String) v.getTag();
	    String fullvid = (String) v.getContentDescription();
	    int viewid = 0;
	    int tempid = 0;
	    // A description such as "3%-%12" yields device 3, and a plain "3" also yields device 3.
	    if (fullvid.contains("%-%")) {
	        String[] split = fullvid.split("%-%");
	        tempid = Integer.parseInt(split[0]);
	        viewid = Integer.parseInt(split[1]);
	    } else {
	        tempid = Integer.parseInt(fullvid);
	    }
	    // The command is deviceSettings[tempid][5] + tag + deviceSettings[tempid][6]; 9999 stands where the key
	    // threads pass a button slot index.
	    MyAV.sendCommand(activity, MyAV.deviceSettings[tempid][5] + actionid
				+ MyAV.deviceSettings[tempid][6],tempid,actionid,9999,v);
	}

}
