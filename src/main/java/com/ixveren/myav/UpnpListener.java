package com.ixveren.myav;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.ixveren.myav_pioneer_trial.R;

import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Collects the SSDP replies to SsdpDiscoverer's searches (UpnpReceiveRunnable, which adds them to
 * MyAV.commandQueue) as a foreground service. It ends itself once AppState.stopFlag is 1.
 */
public class UpnpListener extends Service {
	// The socket UpnpReceiveRunnable receives on and the SSDP group it joins.
	static MulticastSocket socket;
	static InetAddress group;
	// Shows the "mess"/"longmess" toasts sent to it with the service's context.
	Handler toastHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		toastHandler = new ToastMessageHandler(this);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel("upnp", "Device discovery", NotificationManager.IMPORTANCE_MIN);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			builder = new Notification.Builder(this, "upnp");
		} else {
			builder = new Notification.Builder(this);
		}
		startForeground(1339, builder
				.setContentTitle("MyAV")
				.setContentText("Listening for UPnP devices")
				.setSmallIcon(R.drawable.myav_logo_noti)
				.build());
		new Thread(new UpnpReceiveRunnable(this)).start();
	}

	// A further start keeps the one listener thread; the system does not restart the service
	// without the app.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	// The system calls this after UpnpReceiveRunnable, out of its loop, has stopped the service.
	@Override
	public void onDestroy() {
		if (socket != null)
			socket.close();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
