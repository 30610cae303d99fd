/*
 * Cancel button handler for the icon rename dialog; clicking it only dismisses that dialog.
 */
package com.ixveren.myav;

import android.content.DialogInterface;

class CancelClickListener implements  DialogInterface.OnClickListener {

	final MenuDragListener owner;
	CancelClickListener(MenuDragListener listener) {
		owner=listener;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		 dialog.dismiss();
	}
}
