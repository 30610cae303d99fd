/*
 * Closes the activity's current popup when any message arrives, doing nothing if there is none or
 * it is hidden; other threads post here to have it closed on the handler's thread.
 */
package com.ixveren.myav;

import android.os.Handler;
import android.os.Message;

class DismissHandler extends Handler 
{
	final MyAV owner;
	DismissHandler(MyAV owner) { this.owner=owner; }

	public void handleMessage(Message msg)
	{
		if(owner.popup!=null)
        	   if(owner.popup.isShowing())
       	    		{
       	    		owner.popup.dismiss();
       	    		}
		
	}
}
