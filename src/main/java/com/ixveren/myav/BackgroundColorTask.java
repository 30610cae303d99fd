/*
 * Tints a view's background. The background step parses the view id and stores the color string,
 * and onPostExecute finds the view again on the UI thread and multiplies a color filter onto its
 * background drawable. The fields carry the id and color between the two steps.
 */
package com.ixveren.myav;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

public class BackgroundColorTask extends AsyncTask {
		View targetView;
		int viewId;
		String colorValue;

		final MyAV activity;

		protected BackgroundColorTask(MyAV activity) {
		        this.activity = activity;
		}
		
		/**
		 * result1[0] must be a decimal view id and result1[1] a color string that Color.parseColor
		 * accepts. A non-numeric id throws NumberFormatException in the background. The method
		 * returns null, so applyColor receives null.
		 */
		protected String prepareColor(String... result1) {
			viewId= Integer.parseInt(result1[0]);
			targetView = activity.findViewById(viewId);
			colorValue=result1[1];
			
			return  null;
		}
		
		protected void applyColor(String result) {
        	super.onPostExecute(result);
			targetView = activity.findViewById(viewId);
			
        	// The tint is skipped when the view is missing, when AppState.stopFlag is 10 or less,
        	// or when the background has no drawable. MULTIPLY turns white background pixels into
        	// exactly the parsed color.
        	if ((targetView!=null)&&(AppState.stopFlag>10)) {
        		if (colorValue!=null) {
        			Drawable d=targetView.getBackground();
        			if (d!=null) {
        				d.setColorFilter(Color.parseColor(colorValue), PorterDuff.Mode.MULTIPLY);
        			}
        			
        		}
        		
        	}
	
        }	
		
		@Override
		protected Object doInBackground(Object[] result1) {
			return  prepareColor((String) result1[0], (String) result1[1]);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			applyColor((String) result);
			
		}
		
	}
