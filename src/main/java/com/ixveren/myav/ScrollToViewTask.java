/*
 * Finds a ScrollView and an anchor view by the numeric ids in params[0] and params[1] and stores
 * an offset near the anchor in fields. Back on the UI thread, it smooth-scrolls there. "NN" is
 * just a non-null marker that a target was found.
 */
package com.ixveren.myav;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ScrollView;

public class ScrollToViewTask extends AsyncTask<String, Void, String> {

	final MyAV activity;
	
	View anchorView;
	ScrollView scrollView;
	int scrollY;
	int scrollX;
	
	public ScrollToViewTask(MyAV m) {
		this.activity = m;
	}

	protected String findScrollTarget(String... params) {
		
		
		
		if(params[1] == null){
			return null;
		}
		
		scrollView = (ScrollView) activity.findViewById(Integer.parseInt(params[0]));
		
		anchorView = activity.findViewById(Integer.parseInt(params[1]));
        
		if(anchorView == null){
			return null;
		}
		
		scrollX = anchorView.getLeft();
        scrollY = anchorView.getTop();
        
        // Example: a top of 100 scrolls to y 85, leaving a 15 px margin; a top of 30 keeps y at 30
        // and resets x to 0.
        if(scrollY > 40){
        	scrollY-= 15;	
        } else {
        	scrollX = 0;
        }
		
		return "NN";
	}

	protected void scrollToTarget(String pingStatus) {

		super.onPostExecute(pingStatus);
		
		if(scrollView != null && pingStatus != null){
						
			scrollView.smoothScrollTo(scrollX, scrollY);
			               
        }
		
		
	}

	protected String doInBackground(String... params) {
		return findScrollTarget(params);
	}

	// This runs in UI when background thread finishes
	protected void onPostExecute(String result) {
		scrollToTarget(result);
	}

}
