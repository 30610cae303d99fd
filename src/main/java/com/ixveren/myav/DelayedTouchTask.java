package com.ixveren.myav;

import java.util.TimerTask;

class DelayedTouchTask extends TimerTask {
	final ItemTouchListener touchListener;

	DelayedTouchTask(ItemTouchListener listener) {
		this.touchListener = listener;
	}

	@Override
	public void run() {
		touchListener.activity.refreshDisplay();
	}
}
