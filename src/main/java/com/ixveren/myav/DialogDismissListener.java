/*
 * Dialog button handler whose only action is to dismiss the dialog it belongs to.
 */
package com.ixveren.myav;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final MyAV activity;

	DialogDismissListener(MyAV activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
