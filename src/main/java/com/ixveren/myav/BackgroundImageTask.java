/*
 * Loads a PNG from the app's data path on a worker thread and sets it as the background of a view
 * found by id. loadImage runs in doInBackground and keeps the drawable in a field. applyBackground
 * then runs on the UI thread, looks the view up again and applies the image only while
 * AppState.stopFlag is above 10.
 */
package com.ixveren.myav;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

public class BackgroundImageTask extends AsyncTask<String, Object, String> {
	final MyAV activity;
	View view;
	String imageName;
	Drawable background;
	int viewId;

	protected BackgroundImageTask(MyAV mActivity) {
		activity = mActivity;
	}

	protected String loadImage(String... z_args) {
		// Args are a view id as a decimal string and an image name. The file read is dataPath +
		// images/<name>.png, and nothing is loaded when the id matches no view.
		viewId = Integer.parseInt(z_args[0]);
		view = activity.findViewById(viewId);
		imageName = z_args[1];
		Bitmap bitImg = null;
		if (view != null) {
			bitImg = MyAV.loadBitmap(imageName,MyAV.dataPath + "images/" + imageName + ".png");
			if (bitImg != null) {
				background = new BitmapDrawable(bitImg);
			}
		}

		return null;
	}

	protected void applyBackground(String s) {
		super.onPostExecute(s);
		view = activity.findViewById(viewId);
		
		if ( view!= null && (AppState.stopFlag > 10) && background != null) {
			view.getBackground();
			view.setBackgroundDrawable(background);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return loadImage(params);
	}

	@Override
	protected void onPostExecute(String d) {
		applyBackground(d);
	}
	

}
