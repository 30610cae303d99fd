/*
 * Cancel handler of the rename dialog built by RenameClickListener; it dismisses the dialog and
 * changes nothing.
 */
package com.ixveren.myav;

import android.content.DialogInterface;

class RenameCancelListener implements DialogInterface.OnClickListener {
	final RenameClickListener owner;

	RenameCancelListener(RenameClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
