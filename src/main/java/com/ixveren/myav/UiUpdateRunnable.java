/*
 * Posted to the UI thread, it shows the loaded channels for the thread's index and then refreshes
 * the menu.
 */
package com.ixveren.myav;

class UiUpdateRunnable implements Runnable {
	final ChannelLoaderThread thread;

	UiUpdateRunnable(ChannelLoaderThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.owner.activity.showChannels(thread.index,1);
		thread.owner.activity.refreshMenu(0);
	}
}
