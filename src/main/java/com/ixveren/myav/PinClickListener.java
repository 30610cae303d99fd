/*
 * Handles the PIN button: the text of field 60001 becomes MyAV.pinCode, the soft keyboard is
 * toggled, pinState becomes 3, pinCounter drops by one and the current device's product screen is
 * shown again.
 */
package com.ixveren.myav;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class PinClickListener implements View.OnClickListener {
	final MyAV activity;

	PinClickListener(MyAV activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String number = (String) v.getTag();
		int tempid = Integer.parseInt((String) v.getContentDescription());
		EditText et = (EditText) activity.findViewById(60001);
		String text = "";
		// Without the field an empty PIN is stored.
		if (et != null) {
			text = et.getText().toString();
		}
		if (number.equals("PIN")) {
			MyAV.pinCode = text;
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

			MyAV.pinState = 3;
			MyAV.pinCounter = MyAV.pinCounter - 1;
			activity.showProduct(MyAV.currentDevice,1);
			MyAV.pinPrompt = 0;
		}
	}
}
