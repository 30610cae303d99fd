/*
 * Scrolls a HorizontalScrollView so that a given child view comes into sight. The background step
 * finds both views by id and works out the offset, then onPostExecute performs a smooth scroll.
 */
package com.ixveren.myav;

import android.os.AsyncTask;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ScrollToTask extends AsyncTask<String, String, String> {
	final MyAV av;
	HorizontalScrollView scrollView;
	View target;
	int scrollY,scrollX;
	public ScrollToTask(MyAV av) {
		this.av = av;
	}

	
	protected String locateTarget(String... params) {

			int scrollViewID = 0, targetID = 0;
			// params are the scroll view id and the target id; a null target id or a missing
			// target returns null, and no scroll happens.
			if(params[1]!=null){
				scrollViewID = Integer.parseInt(params[0]);
				targetID = Integer.parseInt(params[1]);
				scrollView = (HorizontalScrollView) av.findViewById(scrollViewID);
				target = av.findViewById(targetID);
				if (target == null) {
					return null;
				}
				scrollX=target.getLeft();
				scrollY=target.getTop();
				// keep some space left of the target
				if(scrollX>190){
					scrollX-=190;
				} else {
					scrollX=0;
				}
			} else {
				return null;
			}	
		return ("NN");
	}

	protected void onScrollLocated(String result) {
		super.onPostExecute(result);
		// The "NN" marker from locateTarget is what allows the scroll; a null result skips it.
		if(scrollView!=null && result!=null){
			scrollView.smoothScrollTo(scrollX, scrollY);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		onScrollLocated(result);
	}

	@Override
	protected String doInBackground(String... params) {
		return locateTarget(params);
	}
}
