package com.ixveren.myav;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.PopupWindow;

import com.ixveren.myav.ui.UiMessageHandler;
import com.ixveren.myav_pioneer_trial.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main Activity: holds the app's state, which the other classes read and write, and the
 * helpers they share.
 */
public class MyAV extends Activity {

	// Handlers that the app's threads post to.
	static ToastHandler toastHandler;
	static UiMessageHandler displayHandle;
	Handler messageHandler;
	Handler progressHandler;
	Handler dismissHandler;
	static MyAvLruCache bitmapCache;
	static ProgressDialog progressDialog;
	Dialog dialog;
	PopupWindow popup;
	static int popupLock;

	/** Replaces every fixed broadcast, multicast, device and server address when set. */
	static String hostAddress;
	/** The app's data folder, with a trailing "/". */
	static String dataPath;
	static int sdkVersion;
	static int appVersion;
	static int screenWidth;
	static int screenHeight;
	static double screenRatio;
	static double screenScale;
	static int screenDpi;
	static String phoneMake;
	static String phoneModel;
	static String manufacturer;
	static String androidVersion;
	static int rotation;
	static int upnpDiscovery;
	static int mdnsDiscovery;
	static int beaconDiscovery;
	static int currentProfile;
	static int forceWifi;
	static int resizeLogos;
	static String countryCode;
	static long installTime;
	static ArrayList<String> profileNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		dataPath = getApplicationInfo().dataDir + "/";
		sdkVersion = Build.VERSION.SDK_INT;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenRatio = (double) screenWidth / screenHeight;
		screenScale = metrics.density / 2;
		screenDpi = metrics.densityDpi;
		phoneMake = Build.MANUFACTURER;
		phoneModel = Build.MODEL;
		manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
		androidVersion = Build.VERSION.RELEASE;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The saved settings that the code reads at start.
		SharedPreferences settings = getSharedPreferences("UserInfo", 0);
		hostAddress = settings.getString("HOSTADDRESS", null);
		rotation = settings.getInt("ROTATE", 0);
		upnpDiscovery = settings.getInt("UPNPAUTODISCOVERY", 0);
		mdnsDiscovery = settings.getInt("MDNSAUTODISCOVERY", 0);
		beaconDiscovery = settings.getInt("BEACONDISCOVERY", 0);
		currentProfile = settings.getInt("CURRENTPROFILE", 0);
		forceWifi = settings.getInt("FORCEWIFION", 0);
		resizeLogos = settings.getInt("RESIZELOGOS", 0);
		countryCode = settings.getString("COUNTRYCODE", "");
		installTime = Long.parseLong(settings.getString("INSTALLTIME", "0"));
		profileNames.clear();
		for (String name : settings.getString("PROFILELIST", "").split("----")) {
			if (name.length() > 0) {
				profileNames.add(name);
			}
		}

		toastHandler = new ToastHandler();
		toastHandler.setContext(getApplicationContext());
		displayHandle = new UiMessageHandler();
		displayHandle.setActivity(this);
		displayHandle.setContext(this);
		messageHandler = new DialogMessageHandler(this);
		progressHandler = new ProgressHandler(this);
		dismissHandler = new DismissHandler(this);
		bitmapCache = new MyAvLruCache(this, (int) (Runtime.getRuntime().maxMemory() / 1024 / 8));

		if (!"OK".equals(getSetting("EULA", "NOMODEL"))) {
			EulaClickListener eula = new EulaClickListener(this);
			dialog = new AlertDialog.Builder(this)
					.setTitle("Licence agreement")
					.setMessage("MyAV is provided as is, without warranty of any kind. "
							+ "It sends commands to the devices on your network that you choose to control. "
							+ "Do you accept these terms?")
					.setCancelable(false)
					.setPositiveButton("Accept", eula)
					.setNegativeButton("Decline", eula)
					.show();
		}
	}

	/**
	 * The address that stands for a fixed broadcast, multicast, device or server address: the
	 * HOSTADDRESS setting when set, else the fixed one.
	 */
	static String host(String fixed) {
		return hostAddress != null ? hostAddress : fixed;
	}

	/** A setting saved under its name and the device key, or null. */
	String getSetting(String name, String deviceKey) {
		return getSharedPreferences("UserInfo", 0).getString(name + "@" + deviceKey, null);
	}

	/** Saves a setting under its name and the device key; a null value clears it. */
	void saveSetting(String name, String deviceKey, String value) {
		SharedPreferences.Editor editor = getSharedPreferences("UserInfo", 0).edit();
		if (value == null) {
			editor.remove(name + "@" + deviceKey);
		} else {
			editor.putString(name + "@" + deviceKey, value);
		}
		editor.commit();
	}

	/** The first part of text that the regex finds, or null. */
	static String findMatch(String regex, String text) {
		if (text == null) {
			return null;
		}
		Matcher matcher = Pattern.compile(regex).matcher(text);
		return matcher.find() ? matcher.group() : null;
	}

	/** Shows a toast; it may be called from any thread. */
	static void showToast(Context context, String message, boolean longDuration) {
		Bundle data = new Bundle();
		data.putString("mess", message);
		data.putBoolean("longmess", longDuration);
		Message msg = toastHandler.obtainMessage();
		msg.setData(data);
		toastHandler.sendMessage(msg);
	}

	/** Sets a view's text, colour and alpha, or plays a beep, through the display handler. */
	static void updateLabel(String text, String colour, int viewId, float alpha, boolean blink, int beep) {
		Bundle data = new Bundle();
		data.putString("text", text);
		data.putString("colour", colour);
		data.putInt("viewID", viewId);
		data.putFloat("alpha", alpha);
		data.putBoolean("blinker", blink);
		data.putInt("beep", beep);
		Message msg = displayHandle.obtainMessage();
		msg.setData(data);
		displayHandle.sendMessage(msg);
	}

	/** Shows a display line given as "viewId%@text". */
	static void sendMessage(MyAV activity, String line) {
		String[] parts = line.split("%@", 2);
		updateLabel(parts.length > 1 ? parts[1] : "", "", Integer.parseInt(parts[0].trim()), 1, false, 0);
	}

	/** A bitmap from the data folder, kept in the cache under its key; null when unreadable. */
	static Bitmap loadBitmap(String cacheKey, String path) {
		Bitmap bitmap = (Bitmap) bitmapCache.get(cacheKey);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				bitmapCache.put(cacheKey, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Expands the character codes in a command: each run of ";Dc<n>;" codes, as in
	 * "ISCP;Dc0;Dc16;", becomes the characters with those decimal codes.
	 */
	static String expandCodes(String text, int device) {
		Matcher matcher = Pattern.compile(";((?:Dc\\d+;)+)").matcher(text);
		StringBuffer out = new StringBuffer();
		while (matcher.find()) {
			StringBuilder chars = new StringBuilder();
			for (String code : matcher.group(1).split(";")) {
				chars.append((char) Integer.parseInt(code.substring(2)));
			}
			matcher.appendReplacement(out, Matcher.quoteReplacement(chars.toString()));
		}
		matcher.appendTail(out);
		return out.toString();
	}

	/**
	 * Formats a command for sending: "%b64l%text%/b64l%" becomes the Base64 of text, and character
	 * codes are expanded.
	 */
	static String formatCommand(String template, int device) {
		Matcher matcher = Pattern.compile("%b64l%(.*?)%/b64l%", Pattern.DOTALL).matcher(template);
		StringBuffer out = new StringBuffer();
		while (matcher.find()) {
			String encoded = Base64.encodeToString(matcher.group(1).getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP);
			matcher.appendReplacement(out, Matcher.quoteReplacement(encoded));
		}
		matcher.appendTail(out);
		return expandCodes(out.toString(), device);
	}

	/** Upper-case hex digits of the bytes. */
	static String bytesToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	/** The MAC address of an IP on this network from the ARP table, as "aa:bb:…", or null. */
	static String getMacAddress(String ip) {
		try (BufferedReader arp = new BufferedReader(new FileReader("/proc/net/arp"))) {
			String line;
			while ((line = arp.readLine()) != null) {
				String[] cols = line.trim().split("\\s+");
				if (cols.length >= 4 && cols[0].equals(ip) && cols[3].matches("..(:..){5}")) {
					return cols[3];
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * POSTs to a URL and blocks until the answer comes; the answer is added to the device's reply
	 * buffer. headers are "name,@value" pairs separated by "%@", or "NOHEADERS"; a form, when
	 * given, is sent instead of the body.
	 */
	static String httpPost(String url, String headers, String body, int device, int timeoutMs, List<NameValuePair> form) {
		return httpSend(new HttpPost(url), headers, body, device, timeoutMs, form);
	}

	/** As httpPost, with PUT. */
	static String httpPut(String url, String headers, String body, int device, int timeoutMs, List<NameValuePair> form) {
		return httpSend(new HttpPut(url), headers, body, device, timeoutMs, form);
	}

	private static String httpSend(HttpEntityEnclosingRequestBase request, String headers, String body, int device, int timeoutMs, List<NameValuePair> form) {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
		HttpConnectionParams.setSoTimeout(params, timeoutMs);
		if (headers != null && headers.contains(",@") && !headers.startsWith("NOHEADERS")) {
			for (String header : headers.split("%@")) {
				String[] nameValue = header.split(",@");
				request.addHeader(nameValue[0], nameValue[1]);
			}
		}
		try {
			if (form != null) {
				request.setEntity(new UrlEncodedFormEntity(form));
			} else if (body != null) {
				request.setEntity(new StringEntity(body, "UTF-8"));
			}
			HttpResponse response = new DefaultHttpClient(params).execute(request);
			String reply = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
			if (device >= 0 && device < AppState.channelBuffers.length && AppState.channelBuffers[device] != null) {
				AppState.channelBuffers[device].append(reply);
			}
			return reply;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
