/*
 * Stores the typed code when the enter key is pressed, then closes the prompt and resets the flags
 * as the OK button does, though an empty entry is stored as well.
 */
package com.ixveren.myav;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

class AuthCodeEditorListener implements TextView.OnEditorActionListener{

	final AuthCodeDialogTask task;
	final EditText input;
	
	AuthCodeEditorListener(AuthCodeDialogTask task, EditText input){
		this.task=task;
		this.input=input;
	}
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		String authCookie=view.getText()+"";
		String code=input.getText().toString();
		// Only the first entry whose command holds <authcookie> gets the code; the scan stops at
		// an entry with no name or after 200.
		for(int i=0;i<200;i++){
			if(MyAV.entries[task.zoneIndex][i][0]==null)break;
			if(MyAV.entries[task.zoneIndex][i][1].contains("<authcookie>")){
				MyAV.entries[task.zoneIndex][i][1]=MyAV.entries[task.zoneIndex][i][1].replace("<authcookie>", code);
				break;
			}
		}							
		MyAV.deviceSettings[task.zoneIndex][38]=code;
		
		
		task.app.saveSetting("AUTHCOOKIE",MyAV.deviceSettings[task.zoneIndex][31],code);			
		
		MyAV.authDialogState=0;
		AppState.stopFlag=11;						
		task.dialog.dismiss();	  				
		// Returning false leaves the editor's default action handling in place.
		return false;
	}

}
