package com.ixveren.myav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.net.InetAddress;

import standins.IscpStandIn;
import standins.MediaRendererStandIn;
import standins.MediaServerStandIn;
import standins.UpnpDeviceStandIn;

/**
 * The start command (mvn -B test -Dtest=StartMyAV): points the app's fixed addresses at this
 * machine, where four UPnP devices answer the search (stand-ins: an Onkyo receiver, a Sony TV, a
 * Denon receiver, whose "Media server" button browses the fourth, a media server, and whose
 * renderer plays its tracks, 20 s each; the Onkyo receiver's ISCP control port, on, is a stand-in too),
 * launches MyAV as the host would on a phone on Wi-Fi, lets its threads and tasks run for a while,
 * picking the receiver's tab once found, then prints the texts on screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMyAV {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("UserInfo", 0).edit().putString("HOSTADDRESS", "127.0.0.1").commit();
		// The phone is on Wi-Fi, with this machine's address.
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		UpnpDeviceStandIn[] devices = { UpnpDeviceStandIn.onkyoReceiver(), UpnpDeviceStandIn.sonyTv() };
		for (UpnpDeviceStandIn device : devices) {
			device.start();
		}
		IscpStandIn receiver = new IscpStandIn(60128);
		receiver.power = "01";
		MediaServerStandIn mediaServer = new MediaServerStandIn(8200);
		mediaServer.answerSearches();
		MediaRendererStandIn renderer = new MediaRendererStandIn(49152, 20);
		renderer.answerSearches();
		MyAV activity;
		try {
			activity = Robolectric.buildActivity(MyAV.class).setup().get();
			long end = System.currentTimeMillis() + 10000;
			boolean picked = false;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				// Once found, the receiver's tab is picked, as a user would, so that its status shows.
				for (int dev = 0; dev < 20 && !picked; dev++) {
					View tab = activity.getWindow().getDecorView().findViewWithTag("TAB-" + dev);
					if (tab != null && "TX-NR509".equals(MyAV.deviceSettings[dev][1])) {
						tab.performClick();
						picked = true;
						end = Math.max(end, System.currentTimeMillis() + 4000);
					}
				}
				// The host runs the UPnP listener service that the start asks for.
				for (Intent service = shadowOf(activity).getNextStartedService(); service != null; service = shadowOf(activity).getNextStartedService()) {
					if (UpnpListener.class.getName().equals(service.getComponent().getClassName())) {
						Robolectric.buildService(UpnpListener.class, service).create().startCommand(0, 1);
					}
				}
				Thread.sleep(100);
			}
		} finally {
			for (UpnpDeviceStandIn device : devices) {
				device.stop();
			}
			receiver.close();
			mediaServer.close();
			renderer.close();
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		System.out.println("== on screen ==");
		printTexts(screen);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View window = dialog.getWindow().getDecorView();
				printTexts(window);
				canvas.save();
				canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
				window.draw(canvas);
				canvas.restore();
			}
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
