/*
 * Builds one tappable entry for the filtered item grid and then attaches it. doInBackground hands
 * its parameters to buildItem, which fills a container with a rounded button holding a media-type
 * icon and a label. onPostExecute passes to addItemToGrid, which sets the grid's column layout and
 * appends that container. Both steps act only when the view with id 50100 is found and
 * MyAV.displayState is 0. Parameters are read by position: 0 the item id, 1 the label, 2 a numeric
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

public class FilteredItemGridLoader extends
AsyncTask<String, Void, String> {

	final MyAV av;
	GridLayout grid;
	/**
	 * Holds this task's single button; it is created in the constructor so that buildItem can fill
	 * it and addItemToGrid can add it to the grid.
	 */
	LinearLayout container;
	/**
	 * Set by buildItem and read again by addItemToGrid, so one value picks both the button shape
	 * and the grid layout; 20 or more selects the tile form unless single-column mode is on.
	 */
	int sizeClass = 0;
	TextView label;
	
	public FilteredItemGridLoader(MyAV activity) {
av = activity;
container = new LinearLayout(av.getBaseContext());
label = new TextView(av.getBaseContext());

}

@SuppressWarnings("deprecation")
protected String buildItem(String... params) {
	grid = (GridLayout) av.findViewById(50100);

	LinearLayout singleButton = new LinearLayout(av.getBaseContext());
		if (grid != null && MyAV.displayState == 0) {
			// Width of a full-row entry: with screenWidth 1000 it is 450 px, or 850 px when
			// screenScale is below 1; ww is the tile width share, giving 90 or 170 px on the same
			// screen.
			int iconcolumn = (int)(MyAV.screenWidth * 0.45);
			double ww = 0.09;
			if (MyAV.screenScale < 1.0) {
				iconcolumn = (int)(MyAV.screenWidth*0.85);
				ww = 0.17;
			}

			String label1 = params[1];
		singleButton.setOnClickListener(av.filteredItemClickListener);
		singleButton.setOnTouchListener(av.itemTouchListener);
		sizeClass = Integer.parseInt(params[2]);
		String mediaTypeI = params[5];
		singleButton.setContentDescription(params[3]);
		// The tag joins the id and the media type, so id 7 with type d gives "7----d" and both
		// travel with the view.
		String tagI = params[0] + "----" + mediaTypeI;
		if (tagI.length() == 1) {tagI = "0" + tagI;}
		singleButton.setTag(tagI);
		// A missing label or type leaves the label without text and the button at its default size
		// and orientation, though the icon wrapper and label are still added below.
		if (label1 == null || mediaTypeI == null) {
			//Do nothing
		} else {
			//format label
			String format = label1.replace(" - "," ").replace("_", " ");
			if (sizeClass > 19 && !MyAV.singleColumnMode) {
			}
			//titles may wrap onto more lines if necessary for larger fonts.			
			if (sizeClass >= 20 && !MyAV.singleColumnMode) {
				label.setText(format);
				singleButton.setOrientation(LinearLayout.VERTICAL);
				label.setMaxLines(5);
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
				singleButton.setLayoutParams(new TableRow.LayoutParams(iconcolumn, (int)(MyAV.screenHeight * 0.11)));
				label.setTextColor(Color.BLACK);
				singleButton.setPadding(5, 5, 5, 5);
				GradientDrawable buttonShape = new GradientDrawable();
				buttonShape.setColor(0xff98e6f2);
				buttonShape.setCornerRadius((int)(MyAV.screenHeight*0.018));
				buttonShape.setStroke(3, Color.BLACK);
				singleButton.setBackgroundDrawable(buttonShape);
				label.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyAV.dlnaTextSize);
			}
		}
		LinearLayout wrap = new LinearLayout(av.getBaseContext());
		ImageView mediaImage = new ImageView(av.getBaseContext());
		// Types starting with lower-case d take the primary icon and p the secondary; the test is
		// case-sensitive, and any other type leaves the icon empty in a default-sized wrapper.
		if (mediaTypeI != null && mediaTypeI.startsWith("d")) {
			wrap.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenHeight * .06), (int)(MyAV.screenHeight * 0.05)));
			if (MyAV.apiLevel > 15) {
				mediaImage.setBackground(MyAV.primaryMediaIcon);
			} else {mediaImage.setBackgroundDrawable(MyAV.primaryMediaIcon);}
		}
		if (mediaTypeI != null && mediaTypeI.startsWith("p")) {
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
	if (grid != null && MyAV.displayState == 0) {
		// The layout follows this item's size class, so each item added resets the whole grid: 5
		// columns filled in rows for tiles, otherwise 1 column stacked vertically.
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
