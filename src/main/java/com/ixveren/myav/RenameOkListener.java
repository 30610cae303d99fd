package com.ixveren.myav;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
		// Row 0 of namedItems holds the name. Row 3 holds, as text, the id of a LinearLayout whose
		// first child shows the name. Without that id, only the stored name changes.
		MyAV.namedItems[0][position]=rawtext;
		if (MyAV.namedItems[3][position]!=null) {
			LinearLayout tite=(LinearLayout) owner.activity.findViewById(Integer.parseInt(MyAV.namedItems[3][position]));
			TextView ttext = (TextView) tite.getChildAt(0);
			ttext.setText(rawtext);
		}
	}
}
