package com.ixveren.myav;

import java.util.TimerTask;

/**
 * Runs on the Timer's background thread; refreshDisplay moves to the UI thread itself.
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
