/*
 * Moves a ViewPager one page on click, reading the direction and the pager's view id from the
 * clicked view's tag, such as "GORIGHT-50109".
 */
package com.ixveren.myav.controls;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixveren.myav.ViewListAdapter;

public class PagerArrowListener implements OnClickListener {

	Activity activity;

	 public PagerArrowListener(Activity activity) {
		   this.activity=activity;
		  }
	
	@Override
	public void onClick(View v) 
	{
		
		
		String tag= (String) v.getTag();
		String contentDescription= (String) v.getContentDescription();
		
		// tag is GOLEFT-<pager id> or GORIGHT-<pager id>
		
		
		String vals2[] = tag.split("-");
		int pageNo=Integer.parseInt(contentDescription);
		
		int pagerId=Integer.parseInt(vals2[1]);
		// The pager id comes from the tag, so one listener serves the arrows of any pager in the
		// activity.
		ViewPager pager = (ViewPager) activity.findViewById(pagerId);
		
		if (pager != null) 
		{
			int currentPage=pager.getCurrentItem();
			
			int totalPageCount= ((ViewListAdapter) pager.getAdapter())
			.getCount();
			
			int newPage=0;
			
			// A tag with neither prefix leaves newPage at 0 and sends the pager to its first page.
			if(vals2[0].equals("GOLEFT"))
			{
				// Going left from page 0 stays there: current 0 gives -1, raised to 0.
				newPage=currentPage-1;
				if(newPage<0)
				{
					newPage=0;
				}
		
			}
			
			
			if(vals2[0].equals("GORIGHT"))
			{

				newPage=currentPage+1;
				if(newPage>totalPageCount)
				{
					newPage=totalPageCount;
				}
			}
			//change to new page
			
			pager.setCurrentItem(newPage,true);
		}
		
		
		
	}

}
