/*
 * Starts a SetAvTransportTask for the clicked list row, passing its position as a decimal string,
 * e.g. row 4 as "4".
 */
package com.ixveren.myav;

import android.view.View;
import android.widget.AdapterView;

class ChannelItemClickListener implements AdapterView.OnItemClickListener {
	final MyAV activity;

	ChannelItemClickListener(MyAV activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView av, View v, int position, long id) {
		new SetAvTransportTask(activity).execute(""+position);
	}
}
