/*
 * Sets AppState.debugEnabled back to true whenever the popup it is attached to closes.
 */
package com.ixveren.myav;

import android.widget.PopupWindow;

class PopupDismissResetListener implements PopupWindow.OnDismissListener
{
	final MyAV owner;
	PopupDismissResetListener(MyAV owner) { this.owner=owner; }

	public void onDismiss() {
		AppState.debugEnabled=true;
	}
}
