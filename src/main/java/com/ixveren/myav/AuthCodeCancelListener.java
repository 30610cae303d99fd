/*
 * Closes the code prompt without storing anything, setting authDialogState to 0 and stopFlag to 11
 * as the other prompt exits do.
 */
package com.ixveren.myav;

import android.content.DialogInterface;

class AuthCodeCancelListener implements DialogInterface.OnClickListener {

	final AuthCodeDialogTask task;
	
	AuthCodeCancelListener(AuthCodeDialogTask task){
		this.task=task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		MyAV.authDialogState=0;
		AppState.stopFlag=11;
		
	}

}
