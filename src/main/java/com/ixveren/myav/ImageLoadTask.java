/*
 * Loads a bitmap from the data folder in the background and, on the UI thread, sets it as a view's
 * background sized from the screen height. Parameters are the view id, the file name and a height
 * fraction.
 */
package com.ixveren.myav;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TableRow;

public class ImageLoadTask extends AsyncTask<String, String, String> {
	ImageView imageView;
	BitmapDrawable bitmapDrawable;
	double aspectRatio;
	final MyAV activity;

	protected ImageLoadTask(MyAV act) {
		activity = act; // Get a reference to the "parent" activity
	}

	protected String loadImage(String... params) {
		if (params[0] != null) {
			imageView = (ImageView) activity.findViewById(Integer.parseInt(params[0]));
			Bitmap bitmap = MyAV.loadBitmap(params[1], MyAV.dataPath + params[1]);
			bitmapDrawable = new BitmapDrawable(bitmap);
			aspectRatio = (double) bitmap.getWidth() / (double) bitmap.getHeight();
		}
		return params[2];
	}

	protected void showImage(String param) {
		super.onPostExecute(param);
		if (imageView != null) {
			imageView.setBackgroundDrawable(bitmapDrawable);
			bitmapDrawable = null;
			// Height is screenHeight times the fraction and width keeps the bitmap's aspect: 800,
			// 0.25 and a 400x200 bitmap give 400 wide by 200 high.
			imageView.setLayoutParams(new TableRow.LayoutParams(
					(int) (MyAV.screenHeight * Double.parseDouble(param) * aspectRatio),
					(int) (MyAV.screenHeight * Double.parseDouble(param))));
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return loadImage(params);
	}

	@Override
	protected void onPostExecute(String param) {
		showImage(param);
	}

}
