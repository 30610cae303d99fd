/*
 * Shows a single-line text dialog for one button of one device group. The background step only
 * parses the group index, item index and prompt. On the UI thread the dialog is built with the OK,
 * Cancel and keyboard-action listeners, each holding this task to read the indexes. The
 * keyboard-action listener also reads the dialog field, which is set before show.
 */
package com.ixveren.myav;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.InputType;
import android.widget.EditText;

public class TextInputDialogTask extends AsyncTask<String, String, String> {
	AlertDialog dialog;
	AlertDialog.Builder builder;
	final MyAV activity;
	String prompt;
	int itemIndex;
	int groupIndex;

	public TextInputDialogTask(MyAV act) {
		activity = act; // Get a reference to the "parent" activity
		builder = new AlertDialog.Builder(activity);
	}

	protected String parseArgs(String... params) {
		groupIndex = Integer.parseInt(params[0]);
		itemIndex = Integer.parseInt(params[1]);
		prompt = params[2];
		return null;
	}

	protected void showTextDialog(String param) {
		super.onPostExecute(param);
		builder.setTitle("Enter Text");
		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setSingleLine();
		input.setOnEditorActionListener(new EditorSubmitListener(this, input));
		builder.setPositiveButton("OK", new ConfirmTextClickListener(this, input));
		builder.setNegativeButton("Cancel", new CancelDialogClickListener(this));
		builder.setView(input);
		dialog = builder.create();
		dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		return parseArgs(params);
	}

	@Override
	protected void onPostExecute(String param) {
		showTextDialog(param);
	}
}
