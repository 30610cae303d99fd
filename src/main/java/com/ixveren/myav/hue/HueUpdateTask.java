package com.ixveren.myav.hue;

import android.content.Context;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the states of a light bridge's lights (GET /api/<key>/lights, the key in column 31) on a
 * thread of its own, started when it is made, into the zone's reply buffer, where the zone's
 * status entries find them.
 */
public class HueUpdateTask extends Thread {
	final int zone;

	public HueUpdateTask(MyAV activity, Context context, int zone) {
		this.zone = zone;
		start();
	}

	@Override
	public void run() {
		try {
			URL url = new URL("http://" + MyAV.host(MyAV.deviceSettings[zone][3]) + "/api/" + MyAV.deviceSettings[zone][31] + "/lights");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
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
			if (AppState.channelBuffers[zone] == null) {
				AppState.channelBuffers[zone] = new StringBuilder();
			}
			AppState.channelBuffers[zone].append(states.toString("UTF-8") + ";#");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
