/*
 * Loads a tile bitmap from the data folder in the background, then on the UI thread sets it as a
 * view's background with a computed size. When a tag is given, it also sets the tag and a reset
 * content description. Parameters are view id, file name, height fraction, width or null, a "true"
 * flag and a tag or null.
 */
package com.ixveren.myav;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TableRow;

public class ImageTileTask extends AsyncTask<String, String, String> {
	View targetView;
	BitmapDrawable bitmapDrawable;
	double aspectRatio;
	int tileBaseWidth = MyAV.screenHeight;
	String tag = null;
	String description = null;
	int tileWidth = 0;
	int tileHeight = 0;
	final MyAV activity;

	protected ImageTileTask(MyAV act) {
		activity = act; // Get a reference to the "parent" activity
	}

	protected String loadTile(String... params) {
		if (params[0] != null) {
			if (params[5] != null)
				tag = params[5];
			// The base shrinks to 80% of screenHeight only when screenScale is below 1.5 and the
			// flag is "true"; in that case params[4] must not be null.
			if (MyAV.screenScale < 1.5 && params[4].equals("true"))
				tileBaseWidth = (int) (MyAV.screenHeight * 0.8);
			targetView = activity.findViewById(Integer.parseInt(params[0]));
			if (tag != null && targetView != null) {
				description = (String) targetView.getContentDescription();
				if (description != null) {
					// Keeps the text before the first "%-%" and appends "%-%0", so "Lamp%-%3"
					// becomes "Lamp%-%0".
					String[] ed = description.split("%-%");
					description = ed[0] + "%-%0";
				}
			}

			Bitmap bitmap = MyAV.loadBitmap(params[1], MyAV.dataPath + params[1]);
			bitmapDrawable = new BitmapDrawable(bitmap);
			if (params[3] != null)
				tileWidth = (int) Double.parseDouble(params[3]);
			else {
				aspectRatio = (double) bitmap.getWidth() / (double) bitmap.getHeight();
				tileWidth = (int) (tileBaseWidth * Double.parseDouble(params[2]) * aspectRatio);
			}
			// With screenHeight 1000, a flagged low-scale screen and fraction 0.2, the base is 800
			// and the height 160; a 3:2 bitmap then gets width 240.
			tileHeight = (int) (tileBaseWidth * Double.parseDouble(params[2]));
		}
		return null;
	}

	protected void applyTile(String param) {
		super.onPostExecute(param);
		if (targetView != null) {
			targetView.setBackgroundDrawable(bitmapDrawable);
			bitmapDrawable = null;
			targetView.setLayoutParams(new TableRow.LayoutParams(tileWidth, tileHeight));
			if (tag != null) {
				targetView.setTag(tag);
				targetView.setContentDescription(description);
			}
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return loadTile(params);
	}

	@Override
	protected void onPostExecute(String param) {
		applyTile(param);
	}

}
