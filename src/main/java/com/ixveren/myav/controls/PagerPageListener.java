/*
 * Reacts to page changes of the pager with id 50109 in one of two ways, chosen by the pager's tag.
 * For a tag containing "VIEWER" it restyles the children tagged "PG" in layout 50115 as page dots,
 * widening and brightening the current one. Otherwise it shows "page-total" in text view 50112 and
 * fades the back and forward arrows (50113, 50114) at either end. In both modes it may store the
 * page in column 41 of MyAV.deviceSettings and persist it through saveEntry on a new thread, which
 * keeps one page per unit key in a single shared-preferences string.
 */
package com.ixveren.myav.controls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ViewListAdapter;

public class PagerPageListener implements ViewPager.OnPageChangeListener {

	Context context;
	Activity activity;

	public PagerPageListener(Activity activity, Context context)
	{
		this.activity=activity;
		
	}


	@Override
	public void onPageSelected(final int position) {

	
		// The pager is fetched by its fixed id, not from the event, so this listener only reads
		// that one pager.
		ViewPager pager = (ViewPager) activity
				.findViewById(50109);

		if (pager != null) {

			int totalPageCount = ((ViewListAdapter) pager.getAdapter())
					.getCount();

			String pagerTag = (String) pager.getTag();

			//is this the paged viewer
			if (pagerTag != null && pagerTag.contains("VIEWER")) {

				// Dots are sized from 90% of the screen width, or 45% when MyAV.screenScale is
				// above 1; the current dot is 4% of that wide and the others 3.2%.
				int width = (int) (MyAV.screenWidth * 0.9);
				if (MyAV.screenScale > 1.0) {
					width = (int) (MyAV.screenWidth * 0.45);
				}

				LinearLayout ll = (LinearLayout) activity
						.findViewById(50115);

				int count = ll.getChildCount();
				int itemWidth = (int) (width*0.04);

				if (ll != null) {
					int dotIndex = 0;
					for (int i = 0; i < count; i++) {
						LinearLayout child = (LinearLayout) ll.getChildAt(i);
						String tag = (String) child.getTag();

						if (tag != null) {

							// is it a pg
							if (tag.equals("PG")) {

								// dotIndex counts only children tagged "PG", so the nth PG child marks
								// page n and other children don't shift the numbering.
								if (position == dotIndex) {
									System.out.println("ppv==" + dotIndex
											+ " position==" + position);

									child.setAlpha(0.9f);
									child.setLayoutParams(new TableRow.LayoutParams(
											itemWidth,
											(int) (MyAV.screenHeight * 0.015)));

									/**
									 * remember the current page for this unit
									 * and save it
									 */

									if (pagerTag.equals("VIEWERA")) {
										// The content description holds the deviceSettings row of
										// the shown unit, which gets column 41; the saved entry,
										// though, is keyed by column 1 of MyAV.currentDevice.
										int unitIndex = Integer.parseInt((String) pager
												.getContentDescription());

										MyAV.deviceSettings[unitIndex][41] = position + "";

										// The save runs on its own thread, so the synchronous
										// preferences commit stays off the thread delivering page
										// changes.
										Thread runnable = new Thread() 										
										{
											@Override
											public void run() {
												saveEntry("PPVIEW",MyAV.deviceSettings[MyAV.currentDevice][1],""+position);
											}
										};
										runnable.start();
									}
									

								} else {

									child.setAlpha(0.5f);
									child.setLayoutParams(new TableRow.LayoutParams(
											(int) (width * 0.032),
											(int) (MyAV.screenHeight * 0.015)));

								}

								dotIndex++;
							}

						}

					}

				}

			} else {

				// show the page counter in the header
				TextView tf = (TextView) activity
						.findViewById(50112);
				if (tf != null) {
					// Position is zero-based, so the first of 5 pages shows "1-5".
					tf.setText((position + 1) + "-" + totalPageCount);
				}

				//save the current page position and unit hard id to saved pages

				if (MyAV.deviceSettings[MyAV.currentDevice][17] != null 
						&& MyAV.deviceSettings[MyAV.currentDevice][2] != null
						&&MyAV.deviceSettings[MyAV.currentDevice][2].equals(MyAV.deviceSettings[MyAV.currentDevice][17])) {

					// The page is kept only when columns 2 and 17 of the current device are set
					// and equal.
					MyAV.deviceSettings[MyAV.currentDevice][41] = position + "";

					Thread runnable = new Thread() 
					{
						@Override
						public void run() {
							saveEntry("PPVIEW",MyAV.deviceSettings[MyAV.currentDevice][1],""+position);
						}
					};
					runnable.start();
				}

				// check if there are back and forward arrows

				 LinearLayout backArrow = (LinearLayout) activity
						.findViewById(50113);

				 LinearLayout forwardArrow = (LinearLayout) activity
						.findViewById(50114);
				 
				// On the first page the back arrow is faded to 0.2 and loses its touch listener,
				// so it gives no press feedback; the forward arrow does the same on the last page.
				if (backArrow != null) {

					if (position == 0) {
						backArrow.setAlpha(0.2f);

						backArrow.setOnTouchListener(null);
					} else {
						backArrow.setAlpha(1.0f);
						backArrow.setOnTouchListener(touchListener);
					}

				}

				if (forwardArrow != null) {

					if ((position + 1) == totalPageCount) {
						forwardArrow.setAlpha(0.2f);
						forwardArrow.setOnTouchListener(null);
					} else {
						forwardArrow.setAlpha(1.0f);
						forwardArrow.setOnTouchListener(touchListener);
					}

				}
			}
		}

	}

	/*
	 * press and fade for the back and forward arrows
	 */
	public OnTouchListener touchListener = new OnTouchListener()

	{
		// Returns false so the arrow's own click handling still gets the events; views without a
		// tag get no fade.
		@Override
		public boolean onTouch(View ve, MotionEvent event) {
			String tag = (String) ve.getTag();

			if (tag != null) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					ve.setAlpha(0.5f);
					break;

				case MotionEvent.ACTION_UP:

					ve.setAlpha(1.0f);
					break;

				case MotionEvent.ACTION_CANCEL:

					ve.setAlpha(1.0f);
					break;

				}
			}

			return false;
		}

	};

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	protected void saveEntry(String type,String unitId, String entry)
	{

		if(unitId!=null)
		{
		SharedPreferences settings = activity.getSharedPreferences(
				"UserInfo", 0);
		String ppview = settings.getString(type, "");

		// A stored value of three characters or fewer counts as empty and is replaced by the
		// single new item.
		if (ppview == null || ppview.length()<=3) {
			ppview = entry+"%@"+unitId;
		} else {
			String newppview = null;
			
			// The key is matched whole, between "%@" and the next "----", so a key inside
			// another entry's page or key is not taken for it.
			if(ppview!=null && (ppview+"----").contains("%@"+unitId+"----"))
			{

			// index points just past "%@"; the old entry runs from after the previous "----", or
			// from the start, to index-2. In "2%@A----5%@B", unit B is found at 9, startIndex
			// becomes 8 and useIndex "5".
			int index = (ppview+"----").indexOf("%@"+unitId+"----")+2;
			String useIndex=ppview.substring(0, index-2);
			
			int startIndex= ppview.lastIndexOf("----", index-3)+4;
			if(startIndex>4)
			{
				
				useIndex=ppview.substring(startIndex, index-2);
			}
			

			
			// Padding both ends with "----" lets the first and last items match the same pattern;
			// the padding is cut off again below.
			newppview = ("----"+ppview+"----").replace("----"+useIndex+"%@"+unitId+"----",
			"----"+entry+"%@"+unitId+"----");
			newppview = newppview.substring(4, newppview.length()-4);

			}
			else
			{
				// A unit not yet present is appended as a new item.
				newppview = ppview+"----"+ entry+"%@"+unitId;	
			}
			
			
			ppview = newppview;

		}

		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putString(type, ppview);
		// commit writes synchronously; both callers here run it on a new thread.
		prefsEditor.commit();
		}
		
	}
}
