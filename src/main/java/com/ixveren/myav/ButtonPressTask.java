package com.ixveren.myav;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.SoundEffectConstants;
import android.view.View;

/**
 * Pressed counterpart of ButtonResetTask: half opacity, a click sound and the "volp" bitmap.
 * Params are the same: view id, "true" to swap the background, control index.
 */
public class ButtonPressTask extends AsyncTask<String, Void, String> {

	final MyAV av;
	int viewId = 0;
	boolean hasDrawable = false;
	View view;
	BitmapDrawable drawable;
	int index;

	public ButtonPressTask(MyAV activity) {
		av = activity;
	}

	protected String prepareImage(String... params) {
		viewId = Integer.parseInt(params[0]);
		view = av.findViewById(viewId);
		index = Integer.parseInt(params[2]);
		// Without a tint colour the control has no volume image to show.
		if (params[1].equals("true") && (index == MyAV.masterVolumeIndex ? MyAV.masterVolumeColor : MyAV.deviceSettings[index][48]) != null) {
			hasDrawable = true;
			if (index == MyAV.masterVolumeIndex) { //if this is the master volume
				Bitmap b = MyAV.loadBitmap("btn_mainvolp" + MyAV.masterVolumeStyle, MyAV.dataPath + "images/btn_volp" + MyAV.masterVolumeStyle + ".png");
				drawable = new BitmapDrawable(b); // convert it to a drawable
				drawable.setColorFilter(Color.parseColor(MyAV.masterVolumeColor), PorterDuff.Mode.MULTIPLY);
			} else {
				// Column 48 must be a string Color.parseColor accepts, such as "#RRGGBB", or
				// parsing throws.
				Bitmap b = MyAV.loadBitmap("btn_volp" + MyAV.deviceSettings[index][37], MyAV.dataPath + "images/btn_volp" + MyAV.deviceSettings[index][37]+ ".png");
				drawable = new BitmapDrawable(b); // convert it to a drawable
				drawable.setColorFilter(Color.parseColor(MyAV.deviceSettings[index][48]), PorterDuff.Mode.MULTIPLY);
			}
		}
		return null;
	}

	protected void applyImage(String s) {
		if (view != null) {
			// Half opacity marks the pressed state; ButtonResetTask sets it back to 1.
			view.setAlpha(0.5f);
			view.playSoundEffect(SoundEffectConstants.CLICK);
			// An image that cannot be read (no such file) leaves the background as it is.
			if (hasDrawable && drawable.getBitmap() != null) {
				view.setBackgroundDrawable(drawable);
			}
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
