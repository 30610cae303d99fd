/*
 * Handles dragging channel tiles to reorder them. A long click starts the drag with the tile as
 * local state and shows hint panels. Location events track dragX and auto-scroll the ProductInfo
 * view near the screen edges. The drop moves the tile and writes the new order to channelTable and
 * to the user_channels database. The slot comes from dragX as last set by a started or location
 * event.
 */
package com.ixveren.myav;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Reorders channel tiles by drag, updates MyAV.channelTable and stores each position in the userorder
 * column.
 */
public class ChannelOrderDragListener implements View.OnDragListener, View.OnLongClickListener, View.OnTouchListener {

	final MyAV activity;
	public int rawX;
	public int dragX;
	public int dragY;
	LinearLayout topPanel;
	LinearLayout bottomPanel;
	LinearLayout labelPanel;

	public ChannelOrderDragListener(MyAV act) {
		activity = act; // Get a reference to the "parent" activity
		topPanel = (LinearLayout) activity.findViewById(50036); // dragHint
		bottomPanel = (LinearLayout) activity.findViewById(50039);
		labelPanel = (LinearLayout) activity.findViewById(50048);
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {

		ProductInfo sv = (ProductInfo) activity.findViewById(50035);
		LinearLayout l = (LinearLayout) activity.findViewById(50099);
		// Built on every event, but sent to channelHandler only on a drop.
		Bundle aVal = new Bundle();
		aVal.putString("My Key", "");
		Message msg = new Message();
		msg.setData(aVal);

		LinearLayout containView;
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			dragX = (int) event.getX();
			if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				v.setBackgroundColor(Color.BLUE);
				break;
			}
			// not a text drag: hide the panels as when the drag ends

		case DragEvent.ACTION_DRAG_ENDED:
			containView = (LinearLayout) activity.findViewById(50036);
			LinearLayout hidePanel = (LinearLayout) activity.findViewById(50039);
			LinearLayout channelNumberPanel = (LinearLayout) activity.findViewById(50048);
			v.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			containView.setVisibility(View.INVISIBLE);
			hidePanel.setVisibility(View.INVISIBLE);
			channelNumberPanel.setVisibility(View.INVISIBLE);
			break;

		case DragEvent.ACTION_DRAG_ENTERED:
			break;

		case DragEvent.ACTION_DRAG_EXITED:
			break;

		case DragEvent.ACTION_DROP:
			View view = (View) event.getLocalState();
			ViewGroup sourceParent = (ViewGroup) view.getParent();
			containView = (LinearLayout) v;
			// Picks the first child of the source parent whose left-right span contains dragX; if
			// none does, the tile goes to index 0. For example, children spanning 0-199 and
			// 200-399 with dragX 250 give slot 1.
			int chd = sourceParent.getChildCount();
			LinearLayout v1;
			int l0;
			int r;
			int g = 0;
			for (int i = 0; i < chd; i++) {
				v1 = (LinearLayout) sourceParent.getChildAt(i);
				l0 = v1.getLeft();
				r = v1.getRight();
				if (l0 <= dragX && dragX <= r) {
					g = i;
					break;
				}
			}
			sourceParent.removeView(view);
			containView.addView(view, g);
			int chd2 = sourceParent.getChildCount();
			String caseArms;
			caseArms = "";
			String[] ccd;
			// Tag field three is the channel id; each child's new position goes to channelTable[y][2]
			// and one CASE arm keyed by channelTable[y][8]. Ids 5 and 7 in order give " WHEN 5 THEN
			// '0'  WHEN 7 THEN '1' ".
			for (int i = 0; i < chd2; i++) {
				ccd = ((String) containView.getChildAt(i).getTag()).split("---");
				for (int y = 0; y < MyAV.channelCount; y++) {
					if (MyAV.channelTable[y][0].equals(ccd[2])) {
						MyAV.channelTable[y][2] = "" + i;
						caseArms = caseArms + " WHEN " + MyAV.channelTable[y][8] + " THEN '" + i + "' ";
						break;
					}
				}
			}
			// The handler is notified once channelTable is updated; the database is written
			// afterwards.
			activity.channelHandler.sendMessage(msg);
			ChannelDatabaseHelper userChannels = new ChannelDatabaseHelper(activity.getBaseContext(), "user_channels", null, 1);
			// One UPDATE sets every row; a row whose _id has no WHEN arm gets NULL, since a CASE
			// with no ELSE yields NULL in SQL.
			userChannels.getWritableDatabase()
					.execSQL("UPDATE channels SET userorder  = CASE _id" + caseArms + "END");
			userChannels.close();
			break;

		case DragEvent.ACTION_DRAG_LOCATION:
			dragY = (int) event.getY();
			dragX = (int) event.getX();

			// Subtracting the scroll offset turns dragX into an on-screen position. With
			// screenWidth 1000, anything past 850 scrolls right by 35 and anything under 100
			// scrolls left by 35.
			int scrollX = sv.getScrollX();

			if ((dragX - scrollX) > MyAV.screenWidth - (MyAV.screenWidth * 0.15)) {
				sv.smoothScrollBy(35, 0);
				dragX = (int) event.getX();
			}

			if ((dragX - scrollX) < MyAV.screenWidth * 0.10) {
				sv.smoothScrollBy(-35, 0);
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		String tagID = (String) v.getTag();
		String[] ccd = tagID.split("---");

		ClipData data = ClipData.newPlainText("", "");
		View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

		// The view is passed as local state so the drop branch can fetch it with getLocalState;
		// its id is kept in draggedChannelId.
		v.startDrag(data, shadowBuilder, v, 0);
		activity.draggedChannelId = v.getId();

		topPanel.setVisibility(View.VISIBLE);
		bottomPanel.setVisibility(View.VISIBLE);
		// The number panel shows only for tags whose third field is at most four characters and
		// whose second field is not CHSENDAPP.
		if (ccd.length > 1 && ccd[2] != null && ccd[2].length() <= 4 && !ccd[1].equals("CHSENDAPP")) { // CHANNEL
																										// NUMBER
			labelPanel.setVisibility(View.VISIBLE);
		}
		System.out.println("ccd[2]===" + ccd[2]);
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		String tagID = (String) view.getTag();

		Bundle aVal = new Bundle();
		aVal.putString("My Key", "");
		Message msg = new Message();
		msg.setData(aVal);

		// Returning false leaves the touch unconsumed, so the long click that starts a drag can
		// still fire.
		rawX = (int) event.getRawX();

		return false;
	}
}
