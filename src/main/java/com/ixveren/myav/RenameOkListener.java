package com.ixveren.myav;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameOkListener implements DialogInterface.OnClickListener {
	final RenameClickListener owner;
	final EditText input;
	final int position;

	RenameOkListener(RenameClickListener owner, EditText input, int position) {
		this.owner = owner;
		this.input = input;
		this.position = position;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		String rawtext=input.getText().toString();
		System.out.println("RAWTEXT:"+ rawtext);
		// Row 0 of the input table holds the name. Row 3 holds, as text, the id of the input's
		// tile, drawn again with it. Without that id, only the stored name changes.
		MyAV.inputTable[0][position]=rawtext;
		if (MyAV.inputTable[3][position]!=null) {
			owner.activity.refreshInputs();
		}
	}
}
