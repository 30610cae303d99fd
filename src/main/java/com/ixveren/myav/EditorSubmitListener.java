/*
 * Sends the typed text when the keyboard action key is pressed, building the same command as the
 * OK button, then dismisses the dialog held by the owning TextInputDialogTask.
 */
package com.ixveren.myav;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

class EditorSubmitListener implements TextView.OnEditorActionListener {
	final EditText input;
	final TextInputDialogTask owner;

	EditorSubmitListener(TextInputDialogTask owner, EditText input_) {
		this.owner = owner;
		this.input = input_;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String userValue = input.getText().toString();
		String param = MyAV.buttons[owner.groupIndex][0][owner.itemIndex].replace("<inputtext>", userValue);

		MyAV.sendCommand(owner.activity,
				MyAV.deviceSettings[owner.groupIndex][5] + param + MyAV.deviceSettings[owner.groupIndex][6],
				owner.groupIndex, param, 9999, null);
		owner.dialog.dismiss();
		// Returning false leaves the event unhandled for any default processing.
		return false;
	}
}
