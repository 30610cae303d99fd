/*
 * Handles taps on input items whose tag is uri----action. It sets MyAV.inputMode to 2, may clear a
 * listing, and starts a PlaybackStatusTask with the device row taken from the content description.
 * Action ds$ also opens a SearchDialogTask for that row.
 */
package com.ixveren.myav;

import android.view.View;
import android.widget.ScrollView;

class InputTagClickListener implements View.OnClickListener
{
	final MyAV owner;
	InputTagClickListener(MyAV owner) 
	{ 
		this.owner=owner;  
	}

	public void onClick(View v)
    {


        String tag = (String) v.getTag();
        if(tag!=null)
        {
        // tag is "uri----action"
        String uri = tag.split("----")[0];
        String action = null;
        // Example: tag "tuner----d1" gives uri tuner and action d1; a tag without the separator
        // leaves action null.
        if(tag.split("----").length>1) action=tag.split("----")[1];

        MyAV.inputMode=2;

        // Actions starting with d empty scroll view 50103 first, if it exists, so the new listing
        // does not add to the old one.
        if(action!=null) if(action.startsWith("d")) {
            ScrollView sv=(ScrollView)owner.findViewById(50103);
            if(sv!=null)
            {
                sv.removeAllViews();
            }
        }

        tag = (String) v.getContentDescription();
        int focusRow = Integer.parseInt(tag);

       // Row, uri and action are passed as strings, with an empty fourth argument.
       new PlaybackStatusTask(owner).execute(new String[] {""+focusRow,uri,action,""});

            if(action!=null)
                if(action.equals("ds$"))
            {
                // The second argument is a fixed make string.
                new SearchDialogTask(owner).execute(new String[] {""+focusRow,"DENON"});
            }
        }
    }
}
