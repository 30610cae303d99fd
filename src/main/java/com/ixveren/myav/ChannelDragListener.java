/*
 * Tracks which target view a dragged channel row is over and acts on it when the row is dropped.
 * ACTION_DRAG_LOCATION events store the x position and the id of the view receiving them, and
 * ACTION_DROP reads those fields. A drop acts only after a location event has stored an x above 0
 * and a positive view id. The dragged row's tag carries its channel data, and its content
 * description carries the move destination.
 */
package com.ixveren.myav;

import android.database.sqlite.SQLiteDatabase;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Handles drops of a channel row, the view with activity.draggedChannelId, onto the delete, hide or
 * move targets.
 */
public class ChannelDragListener implements View.OnDragListener {
		/**
		 * The last drag x and target view id, kept between events; nothing here resets them after
		 * a drop.
		 */
		int dragX;
		int dragViewId;
		final MyAV activity;

		public ChannelDragListener(MyAV activity) {
		        this.activity = activity;
		}
		
		@Override
		public boolean onDrag(View v, DragEvent event) {
			// The targets are looked up on every event. listLayout is the row being dragged, found
			// through activity.draggedChannelId.
			LinearLayout deleteLayout = (LinearLayout) activity.findViewById(50036);//delete
	    	LinearLayout hideLayout = (LinearLayout)activity.findViewById(50039);//hide
	    	LinearLayout moveLayout = (LinearLayout)activity.findViewById(50048);//move
	    	LinearLayout listLayout = (LinearLayout)activity.findViewById(activity.draggedChannelId);
			switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:

				break;
	
			case DragEvent.ACTION_DRAG_ENTERED:
	
				break;
	
			case DragEvent.ACTION_DRAG_EXITED:
	
				break;
				
			case DragEvent.ACTION_DRAG_LOCATION:
				dragX=(int)event.getX();
				dragViewId=v.getId();
	            break;
	
			case DragEvent.ACTION_DROP:
			        // The visibility level is 2 for the hide target and 0 otherwise, which is the
			        // value the delete target stores.
			        int visibleLevel=0;
			        if (dragViewId==50039) visibleLevel=2;//set visibility level for channel display in list
			        if ((dragX>0)&&(dragViewId>0)) {
				        String channelData=(String) listLayout.getTag();
				        String moveData=(String) listLayout.getContentDescription();
				        // The tag holds fields separated by '---': index 2 is the channel name and
				        // index 3 is the row index into MyAV.channelTable. For example,
				        // 'a---b---News---4' gives savePos 4. A tag with fewer than four fields
				        // throws.
				        String[] channelDataSplit = channelData.split("---");
				        String channelName=channelDataSplit[2];
				        int savePos = Integer.parseInt(channelDataSplit[3]);
				        // A move passes the content description, parsed as an int, as the new
				        // position. Delete and hide instead write the level to channelTable column
				        // 7 and to the visible column in user_channels, matched on the id held in
				        // column 8.
				        if (dragViewId==50048) {
				        	//move channel to new position
				        	 MyAV.applyChannelChange(activity, savePos, Integer.parseInt(moveData));
				        } else {
				        	//store visibility level
				        	MyAV.channelTable[savePos][7]=""+visibleLevel;
				        	ChannelDatabaseHelper userChannels = new ChannelDatabaseHelper(activity.getBaseContext(), "user_channels", null, 1); 
		   					
		   					SQLiteDatabase dbu = userChannels.getWritableDatabase();
		   					String cdSql="UPDATE channels SET visible = ? WHERE _id = ?";
		   					dbu.execSQL(cdSql, new Object[] {""+visibleLevel, MyAV.channelTable[savePos][8]});
		   				    userChannels.close();
				        }
				        //if delete selected then remove list item as well
				        if (dragViewId==50036) listLayout.setVisibility(View.GONE);
				        
				        // All three targets are hidden again after every drop that has a stored
				        // position.
				        deleteLayout.setVisibility(View.INVISIBLE);
						hideLayout.setVisibility(View.INVISIBLE);
						moveLayout.setVisibility(View.INVISIBLE);
			        }
				
	
			break;
	
			case DragEvent.ACTION_DRAG_ENDED:
	
			default:
	
			break;
	
			}
			// Returning true for every event, including ACTION_DRAG_STARTED, keeps this view
			// receiving the drag's later events.
			return true;
		}
		
		
	}
