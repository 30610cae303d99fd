/*
 * Shows or clears a loading message in grid 50100 on the UI thread. The background step only
 * passes the string through, so all the work happens in showMessage. A string longer than one
 * character replaces the grid's contents with a row holding an empty image view and the text. A
 * shorter string removes the first row, but only if its text is exactly 'LOADING'.
 */
package com.ixveren.myav;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingMessageTask extends AsyncTask {
		final MyAV activity;

		protected LoadingMessageTask(MyAV activity) {
		        this.activity = activity;
		}
		
		protected String passThrough(String... result1) {
			return  result1[0];
		}
		
		protected void showMessage(String result) {
        	super.onPostExecute(result);
   	 		
        	GridLayout messageLayout = (GridLayout) activity.findViewById(50100);
   		 	if (messageLayout!=null) {
   		 		// result must not be null, since length() on null throws. Length 0 or 1, such as
   		 		// an empty string, selects the clearing branch.
   		 		if (result.length()>1) {
   		 			messageLayout.removeAllViewsInLayout();
   		 			LinearLayout messageRowLayout = new LinearLayout(activity.getBaseContext());
   		 			TextView messageTextView = new TextView(activity.getBaseContext());
   		 			// The text size in pixels is 2.5% of the screen height, for example 48 px on a
   		 			// 1920 px tall screen.
   		 			messageTextView.setTextSize(0, (int) (MyAV.screenHeight*.025));
   		 			messageTextView.setTextColor(Color.WHITE);
   		 			messageTextView.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
   		 			
   		 			
   		 			messageTextView.setText(result);
   		 			// The image view is added first, so the text sits at index 1 of the row, which
   		 			// the clearing branch reads.
   		 			ImageView loadingIcon = new ImageView(activity.getBaseContext());
   		 			messageRowLayout.addView(loadingIcon);
   		 			messageRowLayout.addView(messageTextView);
   		 			messageLayout.addView(messageRowLayout);
   		 		} else {
   		 			
   		 				//remove the loading
   		 			LinearLayout listLayout = (LinearLayout) messageLayout.getChildAt(0);
   		 			
   		 			if (listLayout!=null) {
   		 				// The casts assume the first grid child is a LinearLayout whose second
   		 				// child is a TextView, as the branch above builds. Any other layout throws
   		 				// ClassCastException.
   		 				TextView loadingtv=  (TextView) listLayout.getChildAt(1);
   		 				if (loadingtv!=null) {
	   		 				Spannable sploading = new SpannableString(loadingtv.getText());
	   		 				if (sploading.toString().equals("LOADING")) {
		   		 				messageLayout.removeViewAt(0);
	   		 				}
   		 				}
   		 			}
   		 		}
   		 	}
            
        }	
		
		@Override
		protected Object doInBackground(Object[] result1) {
			return  passThrough((String) result1[0]);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showMessage((String) result);
			
		}
		
	}
