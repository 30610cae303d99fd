package com.ixveren.myav;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Stores the code from the OK button. An empty entry stores nothing; either way the prompt is
 * closed and polling goes on.
 */
class AuthCodeOkListener implements DialogInterface.OnClickListener {

	final AuthCodeDialogTask task;
	final EditText input;
	
	AuthCodeOkListener(AuthCodeDialogTask task, EditText input){
		this.task=task;
		this.input=input;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		String code=input.getText().toString();
		
		if(code!=null&&code.length()>0){
			// Only the first row with the placeholder is filled. After that the placeholder is
			// gone, so a later code cannot replace it.
			for(int i=0;i<200;i++){
				if(MyAV.entries[task.zoneIndex][i][0]==null)break;
				if(MyAV.entries[task.zoneIndex][i][1].contains("<authcookie>")){
					MyAV.entries[task.zoneIndex][i][1]=MyAV.entries[task.zoneIndex][i][1].replace("<authcookie>", code);
					break;
				}
			}							
			MyAV.deviceSettings[task.zoneIndex][38]=code;
			
			
			task.app.saveSetting("AUTHCOOKIE",MyAV.deviceSettings[task.zoneIndex][31],code);			
		}
		MyAV.authDialogState=0;	
		AppState.stopFlag=11;
	}

}
