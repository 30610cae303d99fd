package com.ixveren.myav;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class SetupHandler extends Handler 
{
	final MyAV owner;
	SetupHandler(MyAV owner) { this.owner=owner; }

	public void handleMessage(Message msg)
	{
		Bundle ddf = new Bundle();
		ddf=msg.getData();
		int ip=ddf.getInt("itt");
		// itt reads as 0 when the Bundle has no such entry.
		owner.showProduct(ip, 0);

		
	}
}
