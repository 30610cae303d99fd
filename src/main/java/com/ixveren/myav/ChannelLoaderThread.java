package com.ixveren.myav;

class ChannelLoaderThread extends Thread {
	final MenuOptionClickListener owner;
	final int index;

	ChannelLoaderThread(MenuOptionClickListener owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void run() {
		// The device's app list is imported and the database queried off the UI thread, and the
		// screen update is then posted to it.
		owner.activity.importApps(index);
		owner.activity.queryDb("user_channels","channels","APPS_"+MyAV.deviceSettings[index][1]);
		owner.activity.runOnUiThread(new UiUpdateRunnable(this));
	}
}
