/*
 * Clears owner.alertShowing whenever an alert popup closes by any route, outside touches included,
 * so queued alerts can go ahead.
 */
package com.ixveren.myav;

import android.widget.PopupWindow;

class AlertDismissListener implements PopupWindow.OnDismissListener
{
	final AlertPopupHandler handler;
	AlertDismissListener(AlertPopupHandler handler) { this.handler=handler; }

	public void onDismiss() {
		handler.owner.alertShowing=false;
	}
}
