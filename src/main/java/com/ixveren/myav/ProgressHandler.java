/*
 * Drives the shared MyAV.progressDialog from messages whose data bundle carries title, mess,
 * cancel and update, running on the looper of the thread that created the handler.
 */
package com.ixveren.myav;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
	final MyAV activity;

	ProgressHandler(MyAV activity) {
		this.activity = activity;
	}
			
	@Override
	public void handleMessage(Message msg) {
				
				        Bundle MyBundle = msg.getData();
				        String title = MyBundle.getString("title");
				        String mess = MyBundle.getString("mess");
				        boolean cancel = MyBundle.getBoolean("cancel");
				        int update = MyBundle.getInt("update");
				        
				        // update: 0 = show, 1 = change message, 2 = cancel
				        boolean ind = true;
				        if (update==0) MyAV.progressDialog = ProgressDialog.show(activity, title, mess, ind, true);
				        // This runs for every update value, so updates 1 and 2 need a dialog
				        // already created by an earlier update 0 message.
				        MyAV.progressDialog.setCancelable(cancel);
				        if (update==1) MyAV.progressDialog.setMessage(mess);
				        if (update==2) MyAV.progressDialog.cancel();
			}
}
