/*
 * OK handler of the icon rename dialog. It stores the typed name in MyAV.iconData row 0 for the
 * icon and, when that icon has a view id in row 3, shows the name on the icon's label and saves
 * the layout.
 */
package com.ixveren.myav;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

class IconRenameOkListener implements  DialogInterface.OnClickListener {
	
	final MenuDragListener owner;
	final EditText input2;
	final int thisIndex;
	IconRenameOkListener(MenuDragListener listener, EditText input, int index) {
		owner=listener;
		input2=input;
		thisIndex=index;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String rawText = input2.getText().toString();
		System.out.println("RAWTEXT:" + rawText);
		MyAV.iconData[0][thisIndex] = rawText;

		if (MyAV.iconData[3][thisIndex] != null && rawText != null && rawText.length() > 0) {
				
		
			// Only the label drops ';' and '!'; the stored name keeps them, and empty input is
			// stored without changing the label.
			rawText = rawText.replace(";", "");
			rawText = rawText.replace("!", "");

			RelativeLayout lly = (RelativeLayout) owner.av.findViewById(Integer
					.parseInt(MyAV.iconData[3][thisIndex]));
			RelativeLayout llz = (RelativeLayout) lly.getChildAt(0); // layout inside the icon
			TextView vt = (TextView) llz.getChildAt(0); // label
			vt.setText(rawText);
			owner.av.saveLayout();

		}
	}
}
