/*
 * On dismiss it starts a DismissDelayThread, so popupLock is released 350 ms after the popup
 * closes rather than at once.
 */
package com.ixveren.myav;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener
{
	final MyAV owner;
	PopupDismissListener(MyAV owner) { this.owner=owner; }

	public void onDismiss() 
	{
		DismissDelayThread ddt = new DismissDelayThread(this);
		ddt.start();
	}
}
