package com.ixveren.myav;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ToastMessageHandler extends Handler{
	final UpnpListener listener;
	ToastMessageHandler (UpnpListener listener){
		this.listener = listener;
	}
	@Override
	public void handleMessage(Message msg) {        
       Bundle messageBundle = msg.getData();
       String mess = messageBundle.getString("mess");
       boolean longMess = messageBundle.getBoolean("longmess");
       if (longMess)
       Toast.makeText(listener.getApplicationContext(), mess, Toast.LENGTH_LONG).show();
       else
       Toast.makeText(listener.getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
	}
}
