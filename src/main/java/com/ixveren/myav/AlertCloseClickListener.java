/*
 * Handles the OK button in an alert popup: it closes the popup and clears owner.alertShowing, so a
 * waiting AlertMessageThread may show its alert.
 */
package com.ixveren.myav;

import android.view.View;
import android.widget.PopupWindow;

class AlertCloseClickListener implements View.OnClickListener
{
	final AlertPopupHandler handler;
	final PopupWindow window;
	AlertCloseClickListener(AlertPopupHandler handler, PopupWindow window) { this.handler=handler; this.window=window; }

	public void onClick(View view) {
		
		window.dismiss();
		handler.owner.alertShowing=false;
	}
}
