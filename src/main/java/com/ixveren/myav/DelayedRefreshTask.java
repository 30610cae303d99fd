package com.ixveren.myav;

import java.util.TimerTask;

/**
 * Runs on the Timer's background thread, so refreshPlayback is not called on the UI thread.
 */
class DelayedRefreshTask extends TimerTask {
	final PlaylistAddClickListener owner;

	DelayedRefreshTask(PlaylistAddClickListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.refreshDisplay();
	}
}
