/*
 * Lets the user drag item tiles to a new position in a LinearLayout and saves the layout. A long
 * click starts the drag and shows the hint panel, plus the jump or item panel depending on the
 * tile. Every drag event first auto-scrolls from the target's screen position. A drop moves the
 * tile recorded in draggedItemId, and the end of a drag hides the panels.
 */
package com.ixveren.myav;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ItemDragListener implements View.OnDragListener, View.OnLongClickListener, View.OnTouchListener {

	final MyAV activity;

	public int rawX;
	public int dragX;
	LinearLayout dragHintLayout;
	LinearLayout itemPanel;
	LinearLayout jumpPanel;

	public ItemDragListener(MyAV act) {
		activity = act; // Get a reference to the "parent" activity
		dragHintLayout = (LinearLayout) activity.findViewById(50040); // dragHint
		itemPanel = (LinearLayout) activity.findViewById(50041);
		jumpPanel = (LinearLayout) activity.findViewById(50043);
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		int x_cord = 0;
		int y_cord = 0;

		int[] xy = { 0, 0 };
		v.getLocationOnScreen(xy);

		// Screens with scale above 1 scroll sideways, others up and down, 35 px per event. With
		// screenWidth 1000, a target left edge past 600 scrolls right and one under 300 scrolls
		// left.
		if (MyAV.screenScale > 1) {
			HorizontalScrollView sv = (HorizontalScrollView) activity.findViewById(50022);
			x_cord = xy[0];
			y_cord = xy[1];
			if (x_cord > MyAV.screenWidth - (MyAV.screenWidth * 0.4)) {
				sv.smoothScrollBy(35, 0);
			}

			if (x_cord < MyAV.screenWidth * 0.3) {
				sv.smoothScrollBy(-35, 0);
			}
		} else {
			ScrollView sv1 = (ScrollView) activity.findViewById(50049);
			x_cord = xy[0];
			y_cord = xy[1];
			System.out.println("XZ==" + y_cord + " screenheight*0.95)" + MyAV.screenHeight * 0.77);
			// Vertical scrolling goes down above 98% of screenHeight and up below 79%, and only if
			// the scroll view exists.
			if (sv1 != null && y_cord > (MyAV.screenHeight * 0.98)) {
				sv1.smoothScrollBy(0, 35);
			}

			if (sv1 != null && y_cord < (MyAV.screenHeight * 0.79)) {
				sv1.smoothScrollBy(0, -35);
			}
		}

		LinearLayout containView = (LinearLayout) activity.findViewById(50042);

		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			dragX = (int) event.getX();
			// Accepting a text drag returns true at once so the panels stay; any other drag falls
			// through to the hiding code below.
			if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				return true;
			} else
				break;

		case DragEvent.ACTION_DROP:
			View view = (View) event.getLocalState();
			LinearLayout containView_ = (LinearLayout) activity.findViewById(50042);
			View containView2_ = (LinearLayout) activity.findViewById(50042);
			int count = containView_.getChildCount();
			// The slot is the child whose left-right span contains the drop target's left edge; if
			// none does, the tile stays where it is, and the drop is still reported as handled.
			int x = v.getLeft();
			System.out.println("x: " + x);
			RelativeLayout w = (RelativeLayout) activity.findViewById(activity.draggedItemId);

			for (int i = 0; i < count; i++) {
				RelativeLayout v1 = (RelativeLayout) containView_.getChildAt(i);
				int l = v1.getLeft();
				int r = v1.getRight();
				if (l <= x && x <= r) {
					containView.removeView(w);
					containView.addView(w, i);
					containView2_.refreshDrawableState();

					activity.saveLayout();
					return true;
				}
			}
			return true;
		case DragEvent.ACTION_DRAG_ENDED:
			break;
		default:
			return true;
		}

		// Hide the drag panels when the drag ends or is not a text drag
		LinearLayout hintLayout = (LinearLayout) activity.findViewById(50040);
		LinearLayout itemPanel = (LinearLayout) activity.findViewById(50041);
		LinearLayout jumpPanel = (LinearLayout) activity.findViewById(50043);
		if (hintLayout != null) {
			hintLayout.setVisibility(View.GONE);
			itemPanel.setVisibility(View.GONE);
			jumpPanel.setVisibility(View.GONE);
		}

		return true;
	}

	@Override
	public boolean onLongClick(View v) {

		dragHintLayout = (LinearLayout) activity.findViewById(50040);
		itemPanel = (LinearLayout) activity.findViewById(50041);
		jumpPanel = (LinearLayout) activity.findViewById(50043);

		String secondTag = (String) v.getTag();
		System.out.println("TAG==" + secondTag);
		ClipData data = ClipData.newPlainText("", "");
		View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
		v.startDrag(data, shadowBuilder, v, 0);

		if (dragHintLayout != null) {
			dragHintLayout.setVisibility(View.VISIBLE);
			// Scans up to 35 iconData entries, stopping at the first null name or at the match; a
			// match with a target in row 2 shows "Jump to:" with its row 0 text.
			for (int i = 0; i < 35; i++) {
				if (MyAV.iconData[1][i] != null) {
					if (MyAV.iconData[1][i].equals(secondTag)) {
						if (MyAV.iconData[2][i] != null) {
							jumpPanel.setVisibility(View.VISIBLE);
							TextView tv = (TextView) jumpPanel.getChildAt(1);
							tv.setText("Jump to:" + MyAV.iconData[0][i]);
						}

						break;
					}
				} else
					break;
			}
			RelativeLayout v2 = (RelativeLayout) v;
			RelativeLayout v3 = (RelativeLayout) v2.getChildAt(0);
			// The item panel needs the first grandchild to be exactly a TextView; the class name
			// comparison rejects subclasses.
			if (v3.getChildAt(0).getClass().toString().equals("class android.widget.TextView"))
				itemPanel.setVisibility(View.VISIBLE);
		}

		activity.draggedItemId = v.getId();
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false keeps the touch unconsumed so the long click can still start a drag.
		rawX = (int) event.getRawX();

		return false;
	}

}
