package com.ixveren.myav;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.ixveren.myav_pioneer_trial.R;

/**
 * The notification remote: while the app is away from the screen it keeps a notification with
 * buttons for a device (the intent's "device" row) and sends a button's command when it is
 * pressed (the intent's "key", the button's tag), over its own connection (CommandSenderThread,
 * TcpConnectThread). A watch's action comes the same way, and the watch is told what was sent,
 * then the device's status once it changes (MyAV.sendWatchStatus).
 */
public class NoteListener extends Service {

	/** The buttons the notification offers, those of them the device has. */
	static final String[] KEYS = { "PWON", "VOLDOWN", "VOLUP" };

	/** The context the commands are sent with. */
	Context context;
	/** The device the notification is for, 999 for none. */
	int device = 999;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A watch's action, from Play Services (MESSAGE_RECEIVED), is for the device on the remote screen; its node gets the status.
			if (intent.hasExtra("node")) {
				MyAV.wearNodeId = intent.getStringExtra("node");
				intent.putExtra("device", MyAV.currentDevice).putExtra("key", intent.getStringExtra("path"));
			}
			device = intent.getIntExtra("device", device);
			if (device < 0 || device >= MyAV.deviceSettings.length || MyAV.deviceSettings[device][2] == null) {
				device = 999;
			}
			final String key = intent.getStringExtra("key");
			if (key != null && device != 999) {
				final int dev = device;
				new Thread() {
					public void run() {
						press(dev, key);
					}
				}.start();
			}
		}
		showNotification();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Sends the device's button of that tag, first opening the device's TCP link when its port
	 * (column 4) is a number and the link is not open.
	 */
	void press(int dev, String key) {
		if (MyAV.deviceSettings[dev][4] != null && MyAV.deviceSettings[dev][4].matches("\\d+")
				&& (MyAV.sockets[dev] == null || MyAV.sockets[dev].isClosed())) {
			TcpConnectThread link = new TcpConnectThread(this, dev);
			link.start();
			try {
				link.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		for (int slot = 0; slot < 400 && MyAV.buttons[dev][2][slot] != null; slot++) {
			if (MyAV.buttons[dev][2][slot].equals(key)) {
				sendCommand(MyAV.deviceSettings[dev][5] + MyAV.buttons[dev][0][slot] + MyAV.deviceSettings[dev][6], dev, MyAV.buttons[dev][0][slot], slot);
				if (MyAV.wearNodeId != null) {
					new WearNotifyThread(this, context, MyAV.deviceSettings[dev][0] + " " + MyAV.deviceSettings[dev][2] + ": " + (MyAV.buttons[dev][8][slot] != null ? MyAV.buttons[dev][8][slot] : key)).start();
					MyAV.sendWatchStatus(dev);
				}
				return;
			}
		}
	}

	/**
	 * Sends a command to the device on a thread of its own (CommandSenderThread), its ";Dc<n>;"
	 * character codes expanded as MyAV.sendCommand does; subSlot is the button, 9999 for none.
	 */
	void sendCommand(String command, int slot, String payload, int subSlot) {
		new CommandSenderThread(this, MyAV.expandCodes(command, slot), payload, slot, subSlot).start();
	}

	/** Sends an IR code through the network IR unit (MyAV.sendIrBlaster). */
	void sendIr(int frequency, int repeat, String pattern) {
		MyAV.sendIrBlaster(frequency, repeat, pattern, 999);
	}

	/** Opens the device's TCP link again, with its login sequence. */
	void reconnect(int slot) {
		new TcpConnectThread(this, slot).start();
	}

	/** Shows the notification, with a button for each of KEYS the device has. */
	private void showNotification() {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel("remote", "Remote", NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			builder = new Notification.Builder(this, "remote");
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setContentTitle("MyAV").setSmallIcon(R.drawable.myav_logo_noti);
		if (device != 999) {
			builder.setContentText(MyAV.deviceSettings[device][0] + " " + MyAV.deviceSettings[device][2]);
			int request = 0;
			for (String key : KEYS) {
				for (int slot = 0; slot < 400 && MyAV.buttons[device][2][slot] != null; slot++) {
					if (MyAV.buttons[device][2][slot].equals(key)) {
						Intent press = new Intent(this, NoteListener.class).putExtra("device", device).putExtra("key", key);
						PendingIntent pending = PendingIntent.getService(this, request++, press, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						builder.addAction(R.drawable.myav_logo_noti, MyAV.buttons[device][8][slot] != null ? MyAV.buttons[device][8][slot] : key, pending);
						break;
					}
				}
			}
		}
		startForeground(1340, builder.build());
	}
}
