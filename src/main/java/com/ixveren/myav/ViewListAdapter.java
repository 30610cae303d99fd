/*
 * Serves a list of prebuilt views to a PagerAdapter consumer; each page object is the View itself,
 * so isViewFromObject compares identity. Views are added at the end or at a given index without
 * notifying the pager. instantiateItem and destroyItem attach and detach the view by position.
 * getItemPosition returns POSITION_NONE for views not in the list.
 */
package com.ixveren.myav;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewListAdapter extends PagerAdapter {

	private ArrayList views = new ArrayList();

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		final int index = views.indexOf(object);
		if (index == -1)
			return POSITION_NONE;
		else
			return index;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final View view = (View) this.views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		final View view = (View) this.views.get(position);
		container.removeView(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public int addView(View view, int position) {
		views.add(position, view);
		return position;
	}

	public View getView(int position) {
		return (View) views.get(position);
	}

	public int addView(View view) {
		return addView(view, views.size());
	}

}
