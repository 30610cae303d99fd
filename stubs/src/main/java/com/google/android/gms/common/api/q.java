package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for Google Play Services' GoogleApiClient.Builder (obfuscated "q" in the build the app
 * was made with), which cannot be had here: it collects the APIs a client is for and builds it.
 */
public class q {

	private final Context context;
	private final List<Object> apis = new ArrayList<Object>();

	public q(Context context) {
		this.context = context;
	}

	/** addApi: the client is also for this API. */
	public q a(Object api) {
		apis.add(api);
		return this;
	}

	/** build: a client for the APIs added, not connected yet. */
	public p b() {
		return new p(context, apis);
	}
}
