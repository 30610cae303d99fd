package com.ixveren.myav;

import android.view.View;

class TransportButtonListener implements View.OnClickListener {
	final MyAV activity;

	TransportButtonListener(MyAV activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		String tag = (String) (v.getTag());
		if (tag.equals("Play") || tag.equals("Stop"))
			new PlayCommandTask(activity).execute(new String[] { tag });

		if (tag.equals("skipforward")) {
			if (!MyAV.playQueue.isEmpty()) {
				MyAV.currentTrack = activity.findNextTrack("audio", true,
						MyAV.currentTrack + 1);
				new SetAvTransportTask(activity)
						.execute(new String[] { MyAV.currentTrack + "" });
			}
		}
		if (tag.equals("skipback")) {
			if (!MyAV.playQueue.isEmpty()) {
				MyAV.currentTrack = activity.findNextTrack("audio", false,
						MyAV.currentTrack - 1);
				new SetAvTransportTask(activity)
						.execute(new String[] { MyAV.currentTrack + "" });
			}
		}

	}
}
