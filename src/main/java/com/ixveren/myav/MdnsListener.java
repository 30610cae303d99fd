package com.ixveren.myav;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.ixveren.myav_pioneer_trial.R;

import java.net.InetAddress;

/**
 * Collects the replies to the mDNS queries (MdnsReceiver, which adds the hosts they name to
 * MyAV.commandQueue) as a foreground service. It ends itself once AppState.stopFlag is 1.
 */
public class MdnsListener extends Service {
	// The mDNS group MdnsReceiver joins.
	static InetAddress groupAddress;

	@Override
	public void onCreate() {
		super.onCreate();
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel("mdns", "Device discovery", NotificationManager.IMPORTANCE_MIN);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			builder = new Notification.Builder(this, "mdns");
		} else {
			builder = new Notification.Builder(this);
		}
		startForeground(1340, builder
				.setContentTitle("MyAV")
				.setContentText("Listening for mDNS hosts")
				.setSmallIcon(R.drawable.myav_logo_noti)
				.build());
		new Thread(new MdnsReceiver(this)).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
