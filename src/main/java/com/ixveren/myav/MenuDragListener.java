/*
 * Drag listener for the icon menu. During a drag it records which target view the pointer is over.
 * On drop it renames, deletes or opens the page of the icon whose tag matches MyAV.iconData row 1.
 * Rename opens a dialog handled by IconRenameOkListener and CancelClickListener, delete and rename
 * persist through av.saveLayout, and open goes through av.showPage.
 */
package com.ixveren.myav;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Handles drops of the dragged icon av.draggedItemId onto the three target views.
 */
public class MenuDragListener implements View.OnDragListener {
	final MyAV av;
	public MenuDragListener(MyAV myAV) {
		av=myAV;
	}
	/**
	 * Last target seen during the drag; the drop acts on viewId, not on the view passed with the
	 * drop event.
	 */
	int dragX;
	int viewId;
	String viewTag;
	@Override
	public boolean onDrag(View v, DragEvent event) {
		// drop targets: delete, rename and info
		LinearLayout lld = (LinearLayout) av.findViewById(50040);
		LinearLayout llr = (LinearLayout) av.findViewById(50041);
		LinearLayout lli = (LinearLayout) av.findViewById(50043);
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_LOCATION:
			dragX = (int) event.getX();
			viewId = v.getId();
			viewTag = (String) v.getTag();
			break;
		case DragEvent.ACTION_DROP:

			RelativeLayout layoutX = (RelativeLayout) av.findViewById(av.draggedItemId);
			int iconIndex = 999;
			String dbindex = (String) layoutX.getTag();
			// Scans up to 35 icons, stopping at the first empty tag; the last match wins, and 999
			// remains when none matches.
			for (int zz = 0; zz < 35; zz++) {
				if (MyAV.iconData[1][zz] == null) {
					break;
				} else if (MyAV.iconData[1][zz].equals(dbindex)) {
					iconIndex = zz;
				}
			}

			if (viewId == 50041) {

				AlertDialog.Builder alert = new AlertDialog.Builder(av);

				alert.setTitle("Rename " + MyAV.iconData[0][iconIndex]);
				final EditText input2 = new EditText(av);
				final int thisIndex = iconIndex;
				input2.setInputType(InputType.TYPE_CLASS_TEXT);
				alert.setPositiveButton("OK", new IconRenameOkListener(MenuDragListener.this,input2,thisIndex));
				alert.setNegativeButton("Cancel", new CancelClickListener(MenuDragListener.this));
				alert.setView(input2);
				alert.show();
			}

			if (viewId == 50040) {
				System.out.println("CALL DELETE");
				if (MyAV.iconData[3][iconIndex] != null) {

					// The icon's view is found by the id in iconData row 3 and removed from
					// container 50042.
					RelativeLayout lly = (RelativeLayout) av.findViewById(Integer.parseInt(MyAV.iconData[3][iconIndex]));
					lly.getChildAt(0);
					LinearLayout lln = (LinearLayout) av.findViewById(50042);

					View vvv = av.findViewById(Integer.parseInt(MyAV.iconData[3][iconIndex]));
					lln.removeView(vvv);
					av.saveLayout();
				}
			}
			if (viewId == 50043) {

				String tag = (String) layoutX.getTag();
				for (int zz = 0; zz < 35; zz++) {
					if (MyAV.iconData[1][zz] == null) {
						break;
					} else if (MyAV.iconData[1][zz].equals(tag)) {

						if (MyAV.iconData[2][zz] != null) {

							// Row 6 holds the page to open; 999 means none, and the drop then only
							// hides the targets.
							int jumpTo = 999;
							if (MyAV.iconData[6][zz] != null) {
								jumpTo = Integer.parseInt(MyAV.iconData[6][zz]);
							}

							System.out.println("JUMPTO:" + MyAV.iconData[2][zz] + " LAYS=" + jumpTo);

							if (jumpTo != 999) {
								// AppState.stopFlag is 10 while the page switch is prepared and 11
								// after showPage returns.
								AppState.stopFlag = 10;

								MyAV.pageHistory[1][0] = "" + jumpTo;
								MyAV.jumpMode = 1;
								MyAV.currentPage = jumpTo;
								MyAV.folderLevel=0;
								MyAV.pageChanged = true;
								MyAV.pageChanged = true;
								// clear the layout data before loading the new page
								for (int qq = 0; qq < 200; qq++) {

									// currentPage was just set to jumpTo, so the check and the
									// write use the same page; column 13 is blanked for each row
									// up to the first empty one or 200.
									if (MyAV.entries[jumpTo][qq][0] == null) {
										break;
									} else {
										MyAV.entries[MyAV.currentPage][qq][13] = "";
									}
								}
								av.showPage(jumpTo,1);
								AppState.stopFlag = 11;
							}

						}
						break;
					}
				}
			}
			// Targets are hidden only after a location event recorded a positive x and view id.
			if (dragX > 0 && viewId > 0) {
				lld.setVisibility(View.GONE);
				llr.setVisibility(View.GONE);
				lli.setVisibility(View.GONE);
			}
			break;
		}
		return true;

	}
}
