package com.ixveren.myav;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.InputType;
import android.widget.EditText;

/**
 * Reads the device index and brand in the background, then builds the search dialog on the UI
 * thread.
 */
public class SearchDialogTask extends AsyncTask<String, String, String> {
	final MyAV av;
	int deviceIndex;
	String brand = "";
	/**
	 * ACCOUNTIDDATA is filled in a copy for each keyword, so one dialog can search again.
	 */
	String xmlData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
	"\r<tx>"+"\r<cmd id=\"1\">SetNetAudio</cmd>"+
	"\r<accountid>ACCOUNTIDDATA</accountid>"+
	"\r<accountpassword></accountpassword>"+
	"\r</tx>\r";	
	AlertDialog.Builder builder;
	AlertDialog dialog;
	public SearchDialogTask(MyAV av) {
		this.av = av;
		builder = new AlertDialog.Builder(av);
	}

	
	/**
	 * params[0] indexes MyAV.deviceSettings; params[1] is the brand name.
	 */
	protected String parseArgs(String... params) {

		deviceIndex=Integer.parseInt(params[0]);
		brand=params[1];
		
		return null;
	}
	
	
	protected void showSearchDialog(String result) {
		super.onPostExecute(result);
		builder.setTitle("Search ");
		final EditText input = new EditText(av);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setSingleLine();
		input.setOnEditorActionListener(new SearchEditorListener(SearchDialogTask.this));
		
		builder.setPositiveButton("OK", new TextInputConfirmListener(SearchDialogTask.this,input));
		builder.setNegativeButton("Cancel", new NtcReturnDismissListener(SearchDialogTask.this));

	    	builder.setView(input);
		dialog = builder.create();
		dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		return parseArgs(params);
	}
	@Override
	  protected void onPostExecute(String result) {
	    showSearchDialog(result);
	  }
}
