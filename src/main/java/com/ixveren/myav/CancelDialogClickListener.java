/*
 * Cancel button handler for the text input dialog; it only dismisses the dialog and sends nothing.
 */
package com.ixveren.myav;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {

	final TextInputDialogTask owner;

	CancelDialogClickListener(TextInputDialogTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
