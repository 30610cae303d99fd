package com.ixveren.myav;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.ixveren.myav_pioneer_trial.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Handles "ADDTOPLAYLIST-" tags, which append to MyAV.playQueue, and "ADDTONEWPLAYLIST-" tags,
 * which replace it and start playback. Neither tag contains the other, so at most one branch runs.
 */
class PlaylistAddClickListener implements View.OnClickListener {
	final MyAV activity;

	PlaylistAddClickListener(MyAV activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		MyAV.lastSelection=null;
		String actionid = (String) v.getTag();	
	    int tempid=Integer.parseInt((String) v.getContentDescription());
	    if (actionid.contains("ADDTOPLAYLIST-")) {
			// The rest of the tag must hold two parts separated by "&lt&pt"; a missing second part
			// throws ArrayIndexOutOfBoundsException.
			String[] tagParts=actionid.replace("ADDTOPLAYLIST-","").split("&lt&pt");
			ArrayList<String> playlistItem = new ArrayList<String>();
			playlistItem = activity.createPlaylistItem(tagParts[0],tagParts[1]);	
			MyAV.playQueue.add(playlistItem);
			ListView playlistView=(ListView) activity.findViewById(50106);

			final ArrayList<String> contents = new ArrayList<String>();
			
			// the playlist view may live inside the pager instead
			if (playlistView==null) {
				ViewPager pager = (ViewPager) activity.findViewById(50109);
				if (pager!=null) {
				ViewListAdapter adapter = (ViewListAdapter) pager.getAdapter(); 

				final int pagerCount=adapter.getCount();
				View v1 = null;
			    for (int i = 0; i < pagerCount; i++) {
			        // The playlist list is looked for on each pager page and is recognised by its
			        // "playlist" tag.
			        v1 = adapter.getView(i);
			        String vtag=(String) v1.getTag();
			        if ((vtag!=null) && (vtag.equals("playlist"))) {
			        	playlistView=(ListView) v1;
			        }
			    }
				}
			}
			// with no playlist list on screen the queue alone takes the item
			if (playlistView!=null) playlistView.setOnItemClickListener(activity.playlistClickListener);		
			
			// Only entries with a name at index 3 and "Item" in index 4 are listed.
			for ( List<String> playone : MyAV.playQueue)  {
				if ((playone.get(3)!=null) && (playone.get(4).contains("Item"))) {	
					contents.add(playone.get(3));
				}
			}
			ArrayAdapter<String> aa = new ArrayAdapter<String>(activity, R.layout.simpleline, contents);
			if (playlistView!=null) playlistView.setAdapter(aa);
			
			if (activity.popupDialog!=null && activity.popupDialog.isShowing()) activity.popupDialog.dismiss();            
            
            HorizontalScrollView hsv3=(HorizontalScrollView) activity.findViewById(50107);
	        	if (hsv3!=null) {
	        		// Scrolling to the view's own width lands at the far right, since the scroll
	        		// is clamped to the content.
	        		hsv3.smoothScrollTo(hsv3.getWidth(), 0);
	        	}
		}
		if (actionid.contains("ADDTONEWPLAYLIST-")) {
			String[] tagParts=actionid.replace("ADDTONEWPLAYLIST-","").split("&lt&pt");
			ArrayList<String> playlistItem = new ArrayList<String>();
			playlistItem = activity.createPlaylistItem(tagParts[0],tagParts[1]);
			// Replacing the list drops every earlier entry, so the new one sits at index 0.
			MyAV.playQueue = new ArrayList<ArrayList<String>>();				
			MyAV.playQueue.add(playlistItem);
			// wait until the renderer is no longer busy
			while (MyAV.rendererBusy==true) {
				MyAV.rendererWaiting=true;
				try {
					Thread.sleep(200);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
			}
			MyAV.rendererWaiting=false;
			
			// Starts item 0, the only entry, then refreshes playback 5 s later from a Timer
			// thread.
			new SetAvTransportTask(activity).execute("0");
			
			new Timer().schedule(new DelayedRefreshTask(this) , 5000);
			
			ListView playlistView=(ListView) activity.findViewById(50106);

			final ArrayList<String> contents = new ArrayList<String>();

			// the playlist view may live inside the pager instead
			if (playlistView==null) {
				ViewPager pager = (ViewPager) activity.findViewById(50109);
				if (pager!=null) {
				ViewListAdapter adapter = (ViewListAdapter) pager.getAdapter(); 

				final int pagerCount=adapter.getCount();
				View v1 = null;
			    for (int i = 0; i < pagerCount; i++) {
			        v1 = adapter.getView(i);
			        String vtag=(String) v1.getTag();
			        if ((vtag!=null) && (vtag.equals("playlist"))) {
			        	playlistView=(ListView) v1;
			        }
			    }
				}
			}
			// with no playlist list on screen the queue alone takes the item
			if (playlistView!=null) playlistView.setOnItemClickListener(activity.playlistClickListener);		
			
			for ( List<String> playone : MyAV.playQueue)  {
				if ((playone.get(3)!=null) && (playone.get(4).contains("Item"))) {	
					contents.add(playone.get(3));
				}
			}
			ArrayAdapter<String> aa = new ArrayAdapter<String>(activity, R.layout.simpleline, contents);
			if (playlistView!=null) playlistView.setAdapter(aa);
			
			if (activity.popupDialog!=null && activity.popupDialog.isShowing()) activity.popupDialog.dismiss();            
            
            HorizontalScrollView hsv3=(HorizontalScrollView) activity.findViewById(50107);
	        	if (hsv3!=null) {
	        		hsv3.smoothScrollTo(hsv3.getWidth(), 0);
	        	}
		}
	}    
}
