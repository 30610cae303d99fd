package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stands for Google Play Services' GoogleApiClient (obfuscated "p"): a client of the APIs it was
 * built with, which sends only while connected.
 */
public class p {

	public final Context context;
	private final List<Object> apis;
	private volatile boolean connected;

	p(Context context, List<Object> apis) {
		this.context = context;
		this.apis = new ArrayList<Object>(apis);
	}

	/** blockingConnect(timeout, unit): connects when it was built with an API; says whether it did. */
	public boolean a(long timeout, TimeUnit unit) {
		connected = !apis.isEmpty();
		return connected;
	}

	/** disconnect. */
	public void c() {
		connected = false;
	}

	/** Whether it is connected and built with that API. */
	public boolean isConnected(Object api) {
		return connected && apis.contains(api);
	}
}
