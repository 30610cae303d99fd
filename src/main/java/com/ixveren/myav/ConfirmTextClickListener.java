/*
 * OK button handler: the typed text replaces <inputtext> in the button's command template, so "say
 * <inputtext>" with "hi" gives "say hi", which is sent between the group's prefix and suffix
 * settings.
 */
package com.ixveren.myav;

import android.content.DialogInterface;
import android.widget.EditText;

class ConfirmTextClickListener implements DialogInterface.OnClickListener {
	final EditText input;
	final TextInputDialogTask owner;

	ConfirmTextClickListener(TextInputDialogTask owner, EditText input_) {
		this.owner = owner;
		this.input = input_;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		String userValue = input.getText().toString();
		String param = MyAV.buttons[owner.groupIndex][0][owner.itemIndex].replace("<inputtext>", userValue);

		MyAV.sendCommand(owner.activity,
				MyAV.deviceSettings[owner.groupIndex][5] + param + MyAV.deviceSettings[owner.groupIndex][6],
				owner.groupIndex, param, 9999, null);

	}
}
