package com.ixveren.myav;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Fetches and scales the channel logos in the background (ChannelLogoTask), shown as a foreground
 * service with a progress notification. The intent's "product" extra is the device row whose
 * address stands in app logo URLs.
 */
public class ResizeChanService extends Service {
	/** The progress notification, set by ChannelLogoTask. */
	Notification notification;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// One run at a time: ChannelLogoTask clears the flag when it ends.
		if (!AppState.logoDownloadActive) {
			AppState.logoDownloadActive = true;
			new Thread(new ChannelLogoTask(this, intent.getIntExtra("product", 0))).start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
