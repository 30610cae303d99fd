package com.ixveren.myav;

import android.view.View;
import android.widget.EditText;

class TagFilterClickListener implements View.OnClickListener
{
	final MyAV owner;
	TagFilterClickListener(MyAV owner) { this.owner=owner;}

	public void onClick(View v) {

        MyAV.activeFilter=null;
        String tagvalue=(String)v.getTag();
        String tagName=(String)v.getContentDescription();
        String filter=null;
	 	if(tagvalue!=null)
	 	{
	 		// comma-separated types become an OR clause
	 		String vals[]=tagvalue.split(",");
	 		filter=vals[0];
	 		// For "a,b" the loop gives a' OR type='b, and the closing quote is added after the
	 		// loop.
	 		for(int t=1;t<vals.length;t++)
	 		{
	 			filter=filter+"' OR type='"+vals[t];
	 		}
	 		filter=filter+"'";
	 	}
	 	// The model list of the make shown again, of the filter's types, with the text searched
	 	MyAV.activeFilter=filter;
	 	EditText search=(EditText) owner.findViewById(60007);
	 	String searched=search==null ? "" : (""+search.getText()).replace("-","").replace(" ","").replace("_","");
	 	new ModelListTask(owner).execute(tagName, owner.selectedMake, searched);
		}
	}
