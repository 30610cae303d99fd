/*
 * Prompts for a numeric code shown on the TV. The background step only records the zone and sets
 * authDialogState to 1 and stopFlag to 10. onPostExecute then builds and shows the dialog, whose
 * enter-key, OK and Cancel listeners read zoneIndex and dialog from this task.
 */
package com.ixveren.myav;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.InputType;
import android.widget.EditText;

public class AuthCodeDialogTask extends AsyncTask<String, Void, String>{

	final MyAV app;
	int zoneIndex;
	AlertDialog.Builder dialogBuilder;
	/**
	 * Assigned in showCodeDialog; the enter-key listener closes the prompt through this field.
	 */
	AlertDialog dialog;
	
	public AuthCodeDialogTask(MyAV app)
	{
		this.app=app;
		this.dialogBuilder = new AlertDialog.Builder(app);
	}
		
	@Override
	protected String doInBackground(String... params) {
		return prepareAuth(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showCodeDialog(result);
	}

	protected String prepareAuth(String... params)
	{
		String result=null;
		zoneIndex=Integer.parseInt(params[0]);
		
		MyAV.authDialogState=1;
		AppState.stopFlag=10;
			
		return result;
	}
	
	protected void showCodeDialog(String result){
		
		super.onPostExecute(result);
		
		 dialogBuilder.setTitle("Please enter the code displayed on your TV");
		 final EditText input = new EditText(app);		
		 input.setInputType(InputType.TYPE_CLASS_NUMBER);				 
		 input.setSingleLine();				 
		 input.setOnEditorActionListener(new AuthCodeEditorListener(this,input));					
		 
		 dialogBuilder.setPositiveButton("OK", new AuthCodeOkListener(this,input));
		 dialogBuilder.setNegativeButton("Cancel", new AuthCodeCancelListener(this));
		 
		 dialogBuilder.setView(input);
		 dialog = dialogBuilder.create();
		 dialog.show();
		
	}
}
