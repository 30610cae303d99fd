package com.ixveren.myav;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

/**
 * Restores a control's resting look: full opacity and, when asked, the normal volume bitmap tinted
 * with the control's colour. Params are view id, "true" to swap the background, and control index.
 */
public class ButtonResetTask extends
		AsyncTask<String, Void, String> {

	final MyAV av;
	int viewId = 0;
	boolean hasDrawable = false;
	View view;
	BitmapDrawable drawable;
	int index;

	public ButtonResetTask(MyAV activity) {
		av = activity;
	}

	protected String prepareImage(String... params) {
		viewId = Integer.parseInt(params[0]);
		view = av.findViewById(viewId);
		index = Integer.parseInt(params[2]);
		
		// Only the exact string "true" loads a bitmap, and only for a control with a tint colour;
		// otherwise the current background stays in place.
		if (params[1].equals("true") && (index == MyAV.masterVolumeIndex ? MyAV.masterVolumeColor : MyAV.deviceSettings[index][48]) != null) {
			hasDrawable = true;
			if (index == MyAV.masterVolumeIndex) { //if this is the master volume
				Bitmap b = MyAV.loadBitmap("btn_vol" + MyAV.masterVolumeStyle, MyAV.dataPath + "images/btn_vol" + MyAV.masterVolumeStyle + ".png");
				drawable = new BitmapDrawable(b); // convert it to a drawable
				drawable.setColorFilter(Color.parseColor(MyAV.masterVolumeColor), PorterDuff.Mode.MULTIPLY);
			} else {
				// Column 37 holds the image name suffix and column 48 the tint colour, as
				// masterVolumeStyle and masterVolumeColor do for the master volume.
				Bitmap b = MyAV.loadBitmap("btn_vol" + MyAV.deviceSettings[index][37], MyAV.dataPath + "images/btn_vol" + MyAV.deviceSettings[index][37]+ ".png");
				drawable = new BitmapDrawable(b); // convert it to a drawable
				drawable.setColorFilter(Color.parseColor(MyAV.deviceSettings[index][48]), PorterDuff.Mode.MULTIPLY);
			}
		}
		return null;
	}

	protected void applyImage(String s) {
		if (view != null) {
			view.setAlpha(1);
			// An image that cannot be read (no such file) leaves the background as it is.
			if (hasDrawable && drawable.getBitmap() != null) {
				view.setBackgroundDrawable(drawable);
			}
			// The drawable reference is dropped once applied; the view keeps its own.
			drawable = null;
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return prepareImage(params);
	}

	@Override
	protected void onPostExecute(String s) {
		applyImage(s);
	}

}
