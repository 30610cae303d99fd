package com.ixveren.myav;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler
{
	final MyAV owner;
	RefreshHandler(MyAV owner) { this.owner=owner; }

	/**
	 * Each message makes its "itt" the room profile in use and rebuilds the layout.
	 */
	public void handleMessage(Message msg)
	{
		Bundle data=msg.getData();
		MyAV.currentProfile=data.getInt("itt");

		owner.refreshLayout();
		
		
	}
}
