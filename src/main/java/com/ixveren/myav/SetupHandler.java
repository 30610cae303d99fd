/*
 * Shows the product numbered by the message's itt on the handler's thread, passing 0 as
 * showProduct's second argument.
 */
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
		Bundle data=msg.getData();
		int product=data.getInt("itt");
		owner.showProduct(product, 0);

		
	}
}
