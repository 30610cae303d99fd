/*
 * Builds one tappable channel entry for the item grid and then attaches it, with no check of
 * displayState. buildItem, run from doInBackground, makes a rounded button with a media-type icon
 * and a label inside a container. addItemToGrid, run from onPostExecute, sets the grid's column
 * layout and appends that container. Each button gets a new ChannelClickListener and the
 * activity's shared touch listener. Parameters are read by position: 0 the id, 1 the label, 2 the
 * size class, 3 the content description and 5 the media type.
 */
package com.ixveren.myav;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ItemGridLoader extends
AsyncTask<String, Void, String> {

	final MyAV av;
	GridLayout grid;
	/**
	 * Holds this task's single button; it is created in the constructor, filled in buildItem and
	 * added to the grid in addItemToGrid.
	 */
	LinearLayout container;
	int sizeClass = 0;
	TextView label;
	
	public ItemGridLoader(MyAV activity) {
av = activity;
container = new LinearLayout(av.getBaseContext());
label = new TextView(av.getBaseContext());

}

@SuppressWarnings("deprecation")
protected String buildItem(String... params) {
	grid = (GridLayout) av.findViewById(50100);
	// Width share for a full-row entry: with screenWidth 1000 the button is 450 px wide, or 850 px
	// when screenScale is below 1.
	double ww = 0.45;
	if (MyAV.screenScale < 1.0) {
		ww = 0.85;
	} 
	LinearLayout singleButton = new LinearLayout(av.getBaseContext());
		if (grid != null) {
		String label1 = params[1];

		singleButton.setOnClickListener(new ChannelClickListener(av));
		singleButton.setOnTouchListener(av.itemTouchListener);
		sizeClass = Integer.parseInt(params[2]);
		String mediaTypeI = params[5];
		singleButton.setContentDescription(params[3]);
		// A one-character id is padded with a leading zero, so 7 becomes "07" while 12 stays as it
		// is.
		String tagI = params[0];
		if (tagI.length() == 1) {tagI = "0" + tagI;}
		singleButton.setTag(tagI);
		
		// Without a label or a type the label stays empty and the button keeps its default layout,
		// though the wrapper and label are still added.
		if (label1 == null || mediaTypeI == null) {
			//Do nothing
		} else {
			//format label
			String format = label1.replace(" - "," ").replace("_", " ");
			//titles may wrap onto more lines if necessary for larger fonts.			
			if (sizeClass >= 20 && !MyAV.singleColumnMode) {
				label.setMaxLines(5);
				// The tile form narrows the width share to 0.09 of the screen, 90 px at width
				// 1000, or to 0.17, 170 px, on scaled-down screens; the layout that ww feeds has a
				// height of 0.21 of the screen.
				if (MyAV.screenScale < 1.0) {
					ww = 0.17;
				} else {
					ww = 0.09;
				}
				label.setText(format);
				singleButton.setOrientation(LinearLayout.VERTICAL);
				singleButton.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.09), (int)(MyAV.screenHeight * 0.21)));
				label.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyAV.dlnaSmallTextSize);
				label.setTextColor(Color.BLACK);
				singleButton.setPadding(5, 5, 5, 5);
				GradientDrawable buttonShape = new GradientDrawable();
				buttonShape.setColor(0xff98e6f2);
				buttonShape.setCornerRadius((int)(MyAV.screenHeight*0.018));
				buttonShape.setStroke(3, Color.BLACK);
				singleButton.setBackgroundDrawable(buttonShape);
				singleButton.setLayoutParams(new TableRow.LayoutParams((int)(ww * MyAV.screenWidth), (int)(MyAV.screenHeight * 0.21)));
			} else {
				label.setText(format);
				singleButton.setOrientation(LinearLayout.HORIZONTAL);
				singleButton.setLayoutParams(new TableRow.LayoutParams((int)(ww * MyAV.screenWidth), (int)(MyAV.screenHeight * 0.11)));
				label.setTextColor(Color.BLACK);
				singleButton.setPadding(5, 5, 5, 5);
				GradientDrawable buttonShape = new GradientDrawable();
				buttonShape.setColor(0xff98e6f2);
				buttonShape.setCornerRadius((int)(MyAV.screenHeight*0.018));
				buttonShape.setStroke(3, Color.BLACK);
				singleButton.setBackgroundDrawable(buttonShape);
				// Full-row labels are limited to 3 lines, while tiles allow 5.
				label.setMaxLines(3);
				label.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyAV.dlnaTextSize);
			}
		}
		LinearLayout wrap = new LinearLayout(av.getBaseContext());
		ImageView mediaImage = new ImageView(av.getBaseContext());
		// F, O and P (any case) get the primary icon, and M and T the secondary. Other types, and
		// none, keep an empty icon and a default-sized wrapper.
		if ("F".equalsIgnoreCase(mediaTypeI) || "O".equalsIgnoreCase(mediaTypeI) || "P".equalsIgnoreCase(mediaTypeI)) {
			wrap.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenHeight * .06), (int)(MyAV.screenHeight * 0.05)));
			if (MyAV.apiLevel > 15) {
				mediaImage.setBackground(MyAV.primaryMediaIcon);
			} else {mediaImage.setBackgroundDrawable(MyAV.primaryMediaIcon);}
		}
		if ("M".equalsIgnoreCase(mediaTypeI) || "T".equalsIgnoreCase(mediaTypeI)) {
			wrap.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenHeight * .06), (int)(MyAV.screenHeight * 0.05)));
			if (MyAV.apiLevel > 15) {
				mediaImage.setBackground(MyAV.secondaryMediaIcon);
			} else {mediaImage.setBackgroundDrawable(MyAV.secondaryMediaIcon);}
		}
		wrap.addView(mediaImage);
		singleButton.addView(wrap);
		singleButton.addView(label);
		container.addView(singleButton);
	}
	return "";
}

protected void addItemToGrid(String s) {
	super.onPostExecute(s);
	// Only a grid found during buildItem is used; without it nothing is added.
	if (grid != null) {
		// Each item resets the grid from its own size class: 5 columns filled in rows for tiles,
		// else one vertical column.
		if (sizeClass >= 20 && !MyAV.singleColumnMode) {
			grid.setColumnCount(5);
			grid.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			grid.setColumnCount(1);
			grid.setOrientation(LinearLayout.VERTICAL);
		}
		grid.addView(container);
	}
}

@Override
protected String doInBackground(String... params) {
	return buildItem(params);
}

@Override
protected void onPostExecute(String s) {
	addItemToGrid(s);
}

}
