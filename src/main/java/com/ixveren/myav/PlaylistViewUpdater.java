/*
 * Rebuilds the playlist list view from MyAV.playQueue each time a message arrives. When the
 * message's "itt" is 999 it asks the owner to show media servers instead.
 */
package com.ixveren.myav;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixveren.myav_pioneer_trial.R;

import java.util.ArrayList;
import java.util.List;

/**
* Handler for updating the playlist view
*/
class PlaylistViewUpdater extends Handler {
	final MyAV owner;

		PlaylistViewUpdater(MyAV activity){
			super();
			owner = activity;
		}
	
        @Override  
        public void handleMessage(Message msg) {
        	// "itt" 999: no media server chosen yet.
        	if (msg.getData().getInt("itt") == 999) {
        		owner.showDlnaServers();
        		return;
        	}
        	msg.getData().getBoolean("full");

        	ListView myplaylistListview = (ListView) owner.findViewById(50106);
    		ArrayAdapter adapter;
    		List valueList = new ArrayList();
        	
    		if(myplaylistListview == null){
    			
        		// When the list isn't found directly, each page of the ViewPager is searched for a
        		// view tagged "playlist", and the last such page wins.
        		ViewPager pager = (ViewPager) owner.findViewById(50109);
        		if(pager != null){
    				ViewListAdapter pagerAdapter = (ViewListAdapter) pager.getAdapter();
    				for (int page = 0; page < pagerAdapter.getCount(); page++) {
    					
    					View pagelayout = pagerAdapter.getView(page);						
    					String field = (String) pagelayout.getTag();
    					if(field !=null && field.equals("playlist")){
    						
    						myplaylistListview = (ListView) pagelayout;
    					}
   					}
        		}
    			
    		}
    		// If no list view is found anywhere, the message changes nothing.
    		if(myplaylistListview != null){

    			myplaylistListview.setOnItemClickListener(owner.playlistClickListener);
        		// Each queue entry is a list. Element 3 is shown when it is non-null and element 4
        		// contains "Item", so each entry needs at least five elements.
        		for (List playlistvarray : MyAV.playQueue){
        			
        			if(playlistvarray.get(3) != null && ((String) playlistvarray.get(4)).contains("Item")){
        				
        				valueList.add(playlistvarray.get(3));
        				
        			}
        			
        		}
        		adapter = new ArrayAdapter(owner,R.layout.simpleline, valueList);
        		
        		// A new adapter replaces the old one on every message, so the list is rebuilt from
        		// scratch.
        		myplaylistListview.setAdapter(adapter);

    		}
            	
        }
}
