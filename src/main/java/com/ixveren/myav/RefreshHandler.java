package com.ixveren.myav;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler
{
	final MyAV owner;
	RefreshHandler(MyAV owner) { this.owner=owner; }

	/**
	 * Each message triggers owner.refresh on this handler's thread.
	 */
	public void handleMessage(Message msg)
	{
		Bundle ddf = new Bundle();
		ddf=msg.getData();
		int ip=ddf.getInt("itt");

		owner.refreshLayout();
		
		
	}
}
