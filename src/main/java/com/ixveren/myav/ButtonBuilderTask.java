/*
 * Builds one browse-list button off the UI thread from a six-string array and adds it on the UI
 * thread. buildButton sizes and labels the button from the screen metrics and the item count, and
 * leaves the result in the button, layout, itemCount and selectedMake fields. addButton then sets
 * up the grid and attaches the button. The item count chooses the look: under 20 items gives a
 * single column of wide rows, and 20 or more gives a five-column grid of icon tiles.
 */
package com.ixveren.myav;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TableRow;

/**
 * Builds one item button and adds it to grid 50100 only if its folder is still the one shown.
 */
public class ButtonBuilderTask extends AsyncTask  {
		GridLayout layout;
		Button button;
		int itemCount;
		String selectedMake;
		final MyAV activity;

		public ButtonBuilderTask(MyAV activity) {
		        this.activity = activity;
		}
		
		/**
		 * result1[0] must parse as an int. [1] is the type, [2] is the folder id that addButton
		 * compares, [3] is a type string whose 'container', 'audio' or 'video' substring picks the
		 * icon, [4] is the display name, and [5] is the decimal item count. The method returns an
		 * empty string.
		 */
		protected String buildButton(String... result1) {
			
			// By default cells are 45% of the screen width and heights are based on the full
			// screen height. On a small screen (scale below 1) cells widen to 90% and the height
			// basis drops to 70%. For example, a width of 1000 gives 450 normally and 900 on a
			// small screen.
			int irdbCellWidth = (int) (MyAV.screenWidth*.45);
			int layoutHeight = MyAV.screenHeight;
			
			// atomicDivisor is the grid tile width as a fraction of the screen width: 0.09
			// normally, 0.17 on small screens. On a 1000 px wide screen that gives 90 or 170 px
			// tiles.
			double atomicDivisor;
			if (MyAV.screenScale<1) {//small screen
				irdbCellWidth = (int) (MyAV.screenWidth*.9);
				atomicDivisor=0.17;

				layoutHeight=(int) (layoutHeight*0.7);
			} else {
				atomicDivisor=0.09;
			}
			
			layout = (GridLayout) activity.findViewById(50100);
			if (layout!=null) {
				TableRow.LayoutParams params;
				int buttonCount = Integer.parseInt(result1[0]);
				button = new Button(activity.getBaseContext());
				button.setBackgroundColor(activity.getApplicationContext().getResources().getColor(android.R.color.transparent));
                button.setOnTouchListener(activity.buttonTouchListener);
				String name = result1[4];
				
				itemCount = Integer.parseInt(result1[5]);
				
				
				
				String type=result1[1];
				String wtype = result1[3];
				selectedMake = result1[2];
				button.setContentDescription(selectedMake);
				// Type and wtype are joined by the literal sequence '&lt&pt'. For example, type
				// 'x' with wtype 'audio' gives the tag 'x&lt&ptaudio'.
				button.setTag(type+"&lt&pt"+wtype);//type and wtype separated by delimiter
				String formattedIrdbName=null;
				
				//format name for display
				if (name!=null) {
					// ' - ' and then underscores become single spaces, so 'Live - Show_1' displays
					// as 'Live Show 1'.
					formattedIrdbName = name.replace(" - "," ");
					formattedIrdbName = formattedIrdbName.replace("_"," ");
					int nameLen = formattedIrdbName.length();
					
					// At 20 items or more the text may wrap to five lines. Below 20, the branch
					// that follows allows two lines.
					if (itemCount>19) {
						button.setHorizontallyScrolling(false);
						
						 button.setMaxLines(5);
					}
				
				// Below 20 items each button is a wide list row, 11% of the height basis tall,
				// with its icon to the left of the text.
				if (itemCount<20) {
                	button.setHorizontallyScrolling(false);
					button.setMaxLines(2);
					button.setText(""+formattedIrdbName);
                    button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					// TableRow params and icons are set only above API level 15; lower levels get
					// a plain width and height. If wtype contains several keywords, the last
					// matching check wins, so video beats audio and audio beats container.
					if (MyAV.apiLevel>15) {
						params = new TableRow.LayoutParams (irdbCellWidth, (int) (layoutHeight*0.11));
						button.setLayoutParams(params);
						
						if (wtype.contains("container")) button.setCompoundDrawables(MyAV.folderIcon, null, null, null);
						if (wtype.contains("audio")) button.setCompoundDrawables(MyAV.musicIcon, null, null, null);
						if (wtype.contains("video")) button.setCompoundDrawables(MyAV.videoIcon, null, null, null);
					} else {
						button.setWidth(irdbCellWidth);
						button.setHeight((int) (layoutHeight*0.11));
					}
					button.setText(formattedIrdbName);
					button.setTextColor(Color.WHITE);
					button.setTextSize(0, MyAV.dlnaTextSize);
				} else {
					button.setTextColor(Color.WHITE);
					button.setText(formattedIrdbName);
					if (MyAV.apiLevel>15) {
						params = new TableRow.LayoutParams  ((int) (atomicDivisor*MyAV.screenWidth), (int) (layoutHeight*0.21));
						button.setLayoutParams(params);
						button.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
						button.setTextSize(0, MyAV.dlnaSmallTextSize);
						if (wtype.contains("container")) button.setCompoundDrawables(null, MyAV.folderIcon, null, null);
						if (wtype.contains("audio")) button.setCompoundDrawables(null, MyAV.musicIcon, null, null);
						if (wtype.contains("video")) button.setCompoundDrawables(null, MyAV.videoIcon, null, null);
					} else {
						button.setWidth((int) (atomicDivisor*MyAV.screenWidth));
						button.setHeight((int) (layoutHeight*0.21));
					}
				}
				}
			}
			return  "";
		}
		
		/**
		 * Runs on the UI thread. The column count and orientation follow the same 20-item
		 * threshold as buildButton, and they are set again each time a button is added.
		 */
		protected void addButton(String result) {
        	super.onPostExecute(result);
   	 		
   	 		if (layout!=null) {
   	 			if (itemCount<20) {
					layout.setColumnCount(1);
					layout.setOrientation(GridLayout.VERTICAL);
				} else {

					layout.setColumnCount(5);
					layout.setOrientation(GridLayout.HORIZONTAL);
				}
   	 			// Buttons that finish after the browse has moved to another folder are dropped.
   	 			if ((MyAV.parentFolders[MyAV.folderLevel]!=null)&&(selectedMake!=null)&&(MyAV.parentFolders[MyAV.folderLevel].equals(selectedMake))) layout.addView(button);
   	 			
   	 		}
        }
		
		@Override
		protected Object doInBackground(Object[] result1) {
			
			return  buildButton((String[]) result1);
			
		}
		
		@Override
		protected void onPostExecute(Object result) {
			addButton((String) result);
			
		}
		
	}
