/*
 * Opens a text dialog to rename an input: any open popup is closed first, the view's tag picks the
 * command and input index, RenameOkListener stores the typed name and RenameCancelListener just
 * closes the dialog.
 */
package com.ixveren.myav;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

class RenameClickListener implements View.OnClickListener {
	final MyAV activity;

	RenameClickListener(MyAV activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// Setting popupDialog to null after dismissing keeps later checks from acting on the
		// closed popup.
		if (activity.popupDialog!=null && activity.popupDialog.isShowing()) {
			activity.popupDialog.dismiss(); 
			activity.popupDialog=null; 
		}
		String fullcmd = (String) v.getTag();
		if (fullcmd!=null) {
		      	// The tag is "COMMAND-index", e.g. "RENAME-2". Only RENAME is handled, and the
		      	// index addresses MyAV.inputTable columns.
		      	String[] cmdco = fullcmd.split("-");
		        String command=cmdco[0];
		        // A tag without a dash, such as "RENAME", throws ArrayIndexOutOfBoundsException
		        // here.
		        int index=Integer.parseInt(cmdco[1]);
		        String ViewIds=(String) v.getContentDescription();
		          
				if (command.equals("RENAME")) {
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle("Rename "+ MyAV.inputTable[0][index]);
					final EditText input = new EditText(activity);
					input.setInputType(InputType.TYPE_CLASS_TEXT);
					alert.setPositiveButton("OK", new RenameOkListener(this, input, index)
					);
					alert.setNegativeButton("Cancel", new RenameCancelListener(this));
					alert.setView(input);
					alert.show();
				}
		}
	}
}
