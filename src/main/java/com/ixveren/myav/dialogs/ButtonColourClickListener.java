package com.ixveren.myav.dialogs;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;

/**
 * Routes clicks by the view's string tag. Untagged views are ignored.
 */
class ButtonColourClickListener implements View.OnClickListener {

    final ButtonColourDialog dialog;
    ButtonColourClickListener(ButtonColourDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)  {
	
		String curtag = (String) view.getTag();

		// if tag is null its just a main view
		if (curtag != null) {

			// BUTCOL holds entries of the form colour%@ID joined by "----", e.g.
			// "red%@TV----blue%@Amp".
			if (curtag.equals("CBUTTONCOLOURHANGE")) {

				// store the chosen colour for this device and save it
				String newcolour = AppState.pendingMessage;
				
				// put the selected colour back in the list
				MyAV.deviceSettings[dialog.selectedIndex][48]=newcolour;
				// Column 1 of the device row is the ID used as the stored key, and column 48 holds
				// the colour.
				String ID=MyAV.deviceSettings[dialog.selectedIndex][1];
				String colour= AppState.pendingMessage;
		
				SharedPreferences sharedPreferences = dialog.context.getSharedPreferences("UserInfo", 0);
				String Input=sharedPreferences.getString("BUTCOL", "");
				String output="";
					
				// A stored value of 3 characters or fewer is replaced by a single new entry.
				if (Input != null && Input.length() >3)
				{
					// entries are stored as colour%@ID separated by ----; the ID is matched
					// whole, between "%@" and the next "----"
					if (Input != null && (Input+"----").contains("%@"+ID+"----")) {

						// endpoint is where "%@" starts. In "red%@TV----blue%@Amp" the ID Amp is
						// at 17, so endpoint is 15, the previous "----" is at 7, startpoint is 11,
						// and the old colour is "blue".
						int endpoint = (Input+"----").indexOf("%@"+ID+"----");
						int startpoint = Input.lastIndexOf("----", endpoint-1) + 4;

						// With no earlier "----", lastIndexOf returns -1 and startpoint becomes 3,
						// so the entry's colour starts at 0.
						if (startpoint > 4) {
							String fullstring = Input.substring(
									Input.lastIndexOf("----", endpoint - 1) + 4,
									endpoint);
							output = ("----"+Input+"----").replace("----"+fullstring+ "%@" + ID+"----", "----"+colour+ "%@" + ID+"----");
							output = output.substring(4, output.length()-4);
						} else {
							// first entry in the list, no delimiter before it
							String fullstring = Input.substring(
									0, endpoint);
							output = ("----"+Input+"----").replace("----"+fullstring+ "%@" + ID+"----", "----"+colour+ "%@" + ID+"----");
							output = output.substring(4, output.length()-4);
						}
					} else {

						// An ID not yet stored is appended as a new entry.
						output = Input+ "----" + colour+ "%@" + ID;

					}
			
				}
				else
				{
					output = colour+ "%@" + ID;
				}
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("BUTCOL", output);
				// commit() writes synchronously before the listener returns.
				editor.commit();
						
			}

			if (curtag.equals("AVHOME")) {
				// reset the popup count
				MyAV.popupCount =0;
				// Recreating the activity rebuilds the screen without this popup.
				dialog.activity.recreate();
			}
			if (curtag.equals("MENUBACK")) {
				// pump a back button event into the dispatch

				KeyEvent event = new  KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				// Sending both down and up makes it act as a complete back press.
				dialog.activity.dispatchKeyEvent(event);
				event = new  KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
				dialog.activity.dispatchKeyEvent(event);
			}
			
		}

	}

}
