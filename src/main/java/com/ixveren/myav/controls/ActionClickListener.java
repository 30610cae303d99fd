/*
 * Opens a dialog when a view is clicked, choosing by the view's tag. "CLICKCOLOURPICKER" shows the
 * colour menu of ButtonColourDialog for itemIndex and items, and "CLICKLIGHTSETTINGS" shows the
 * settings of LightingSettingsDialog for itemIndex.
 */
package com.ixveren.myav.controls;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixveren.myav.AppState;
import com.ixveren.myav.dialogs.ButtonColourDialog;
import com.ixveren.myav.dialogs.LightingSettingsDialog;

import java.util.List;

public class ActionClickListener implements OnClickListener
{

	 String tag="";
	 String code="";
	 String label="";
	 int index=999;
	 int maxValue=9999;
	 /**
	  * Position in AppState.discoveredList of the entry that both dialogs are opened for.
	  */
	 int itemIndex=999;


 String del="";
 int counter=0;
 
 Context context;

 Activity activity;
 int viewId;
 
 List items;
  
 public ActionClickListener(Activity activity,Context context, String lastPressedValue,int index,String code,String label,int maxValue,int itemIndex,String del,int viewId,List items)
 {
	  this.index=index;
	 this.context=context;
	 this.code=code;
	 this.label=label;
	 this.maxValue=maxValue;
	 this.viewId=viewId;
	 this.activity=activity;
	 this.items=items;
	 this.itemIndex=itemIndex;
	 this.del=del;

 }
  /*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
@Override
public void onClick(View v) {

	tag = (String)v.getTag();

	
	// A view with no tag, or with a tag matching neither check below, opens nothing.
	if (tag != null) 
	{

			// This lookup runs for every tagged click, before either tag is checked, so itemIndex
			// must be a valid position in AppState.discoveredList or the list's get throws.
			List paramList = (List) AppState.discoveredList.get(itemIndex);

				if (tag.equals("CLICKCOLOURPICKER")) {
					ButtonColourDialog cdialog = new ButtonColourDialog();
					cdialog.showColourMenu(activity,0,context,itemIndex,items);
				}
				
			
				if (tag.equals("CLICKLIGHTSETTINGS")) {
					LightingSettingsDialog cdialog = new LightingSettingsDialog();
					cdialog.showSettings(activity,0,context,itemIndex);
				}
			
				
			}
}
}
