/*
 * Sets the text and optional color of a TextView found by id. setTextAsync finds the view on the
 * worker thread and keeps the text and color. showText applies them on the UI thread only while
 * AppState.stopFlag is above 10.
 */
package com.ixveren.myav;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

public class TextUpdateTask extends AsyncTask<String, Object, String> {
	final MyAV activity;
	TextView textView;
	String text = "";
	String color = "";

	public TextUpdateTask(MyAV mActivity) {
		activity = mActivity;
	}

	protected String setTextAsync(String... args) {
		if (args[0] != null) {
			View thisView = activity.findViewById(Integer.parseInt(args[0]));

			// The class-name check matches only a plain TextView, so subclasses such as Button are
			// skipped. The color string goes to Color.parseColor (for example #FF0000), and an
			// empty color leaves the current color unchanged.
			if (thisView != null
					&& thisView.getClass().toString()
							.equals("class android.widget.TextView")) {
				textView = (TextView) thisView;
				text = args[1];
				color = args[2];
			}

		}
		return null;
	}

	protected void showText(String s) {
		super.onPostExecute(s);
		if ((textView != null) && (text != null) && (AppState.stopFlag>10)) {
			textView.setText(text);
			if (color.length() > 0)
				textView.setTextColor(Color.parseColor(color));
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return setTextAsync(params);
	}

	@Override
	protected void onPostExecute(String d) {
		showText(d);
	}

}
