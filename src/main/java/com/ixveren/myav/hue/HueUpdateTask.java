package com.ixveren.myav.hue;

import android.content.Context;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.storage.SettingsLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the states of a light bridge's lights (GET /api/<user>/lights; the bridge at its address
 * and port, columns 3 and 4, the user it gave the app in column 38) on a thread of its own,
 * started when it is made, into the zone's reply buffer. Each light becomes or updates a row of
 * AppState.discoveredList (the lightingsettings columns: first restored from the settings
 * database), keeping its group, room profile and shortcut settings, and the icons and shortcuts
 * are updated.
 */
public class HueUpdateTask extends Thread {
	final MyAV activity;
	final int zone;

	public HueUpdateTask(MyAV activity, Context context, int zone) {
		this.activity = activity;
		this.zone = zone;
		start();
	}

	/** The bridge's API URL for a path such as "/api/<user>/lights". */
	static String bridge(int zone, String path) {
		return "http://" + MyAV.deviceSettings[zone][3] + (MyAV.deviceSettings[zone][4] == null ? "" : MyAV.deviceSettings[zone][4]) + path;
	}

	/** The states put to the bridges, one after another in the order given. */
	private static final ExecutorService puts = Executors.newSingleThreadExecutor();

	/** Puts the JSON state of a light's code "path%@JSON state" to the bridge of the zone. */
	public static void putState(final String code, final int zone) {
		puts.execute(new Runnable() {
			@Override
			public void run() {
				String[] pathState = code.split("%@", 2);
				MyAV.httpPut(bridge(zone, pathState[0]), "", pathState[1], zone, 2000, null);
			}
		});
	}

	@Override
	public void run() {
		try {
			String path = "/api/" + MyAV.deviceSettings[zone][38] + "/lights";
			HttpURLConnection connection = (HttpURLConnection) new URL(bridge(zone, path)).openConnection();
			connection.setConnectTimeout(1000);
			connection.setReadTimeout(2000);
			ByteArrayOutputStream states = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] chunk = new byte[1024];
				for (int n = in.read(chunk); n >= 0; n = in.read(chunk)) {
					states.write(chunk, 0, n);
				}
			}
			connection.disconnect();
			String reply = states.toString("UTF-8");
			AppState.channelBuffers[zone] = new StringBuilder(reply + ";#");
			if (AppState.discoveredList == null) {
				new SettingsLoader(activity, "lightingsettings", false);
				for (int i = 0; i < 150 && AppState.discoveredList == null; i++) {
					Thread.sleep(20);
				}
			}
			JSONObject lights = new JSONObject(reply);
			synchronized (HueUpdateTask.class) {
				if (AppState.discoveredList == null) {
					AppState.discoveredList = new ArrayList<List<String>>();
				}
				for (Iterator<String> numbers = lights.keys(); numbers.hasNext();) {
					String number = numbers.next();
					merge(number, lights.getJSONObject(number), path + "/" + number + "/state%@");
				}
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.showShortcuts();
					if (MyAV.currentDevice == zone) {
						activity.showLights(zone);
					}
				}
			});
		} catch (IOException | JSONException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the row of a light (found by its unique id and zone) with its state, or adds one:
	 * no group (999), profile 0, not on the shortcut bar, with its codes (on, off, level up and down
	 * by 25 within 1-254) and a hue range of 65535.
	 */
	@SuppressWarnings("unchecked")
	void merge(String number, JSONObject light, String code) throws JSONException {
		JSONObject state = light.getJSONObject("state");
		String id = light.optString("uniqueid", number);
		List<String> row = null;
		for (Object each : AppState.discoveredList) {
			List<String> known = (List<String>) each;
			if (id.equals(known.get(0)) && ("" + zone).equals(known.get(2))) {
				row = known;
			}
		}
		if (row == null) {
			row = new ArrayList<String>();
			for (int i = 0; i < 25; i++) {
				row.add(null);
			}
			row.set(0, id);
			row.set(1, "HUE");
			row.set(2, "" + zone);
			row.set(13, "0");
			row.set(14, "999");
			row.set(15, "false");
			row.set(16, number);
			row.set(17, code + "{\"on\":true}");
			row.set(18, code + "{\"on\":false}");
			row.set(19, code + "{\"bri\":\u00AC%25,1,254\u00AC%}");
			row.set(20, code + "{\"bri\":\u00AC%25,1,254\u00AC%}");
			row.set(21, "300");
			row.set(23, "65535");
			AppState.discoveredList.add(row);
		}
		row.set(3, light.optString("type", null));
		row.set(4, light.optString("name", number));
		row.set(5, "254");
		// A light with no level (on or off only) is at full level.
		row.set(6, state.has("bri") ? "" + state.getInt("bri") : "254");
		row.set(7, "" + state.optBoolean("on"));
		row.set(8, state.has("hue") ? "" + state.getInt("hue") : null);
		row.set(9, state.has("sat") ? "" + state.getInt("sat") : null);
		row.set(12, "" + state.optBoolean("reachable", true));
	}
}
