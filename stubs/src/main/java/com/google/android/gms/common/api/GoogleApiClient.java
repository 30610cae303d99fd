package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stands for Google Play Services' GoogleApiClient: a client of the APIs it was built with, which
 * sends only while connected.
 */
public class GoogleApiClient {

	public final Context context;
	private final List<Object> apis;
	private volatile boolean connected;

	GoogleApiClient(Context context, List<Object> apis) {
		this.context = context;
		this.apis = new ArrayList<Object>(apis);
	}

	/** Connects when it was built with an API; says whether it did. */
	public boolean blockingConnect(long timeout, TimeUnit unit) {
		connected = !apis.isEmpty();
		return connected;
	}

	public void disconnect() {
		connected = false;
	}

	/** Whether it is connected and built with that API. */
	public boolean isConnected(Object api) {
		return connected && apis.contains(api);
	}

	/**
	 * Stands for Google Play Services' GoogleApiClient.Builder, which cannot be had here: it
	 * collects the APIs a client is for and builds it.
	 */
	public static class Builder {

		private final Context context;
		private final List<Object> apis = new ArrayList<Object>();

		public Builder(Context context) {
			this.context = context;
		}

		/** The client is also for this API. */
		public Builder addApi(Object api) {
			apis.add(api);
			return this;
		}

		/** A client for the APIs added, not connected yet. */
		public GoogleApiClient build() {
			return new GoogleApiClient(context, apis);
		}
	}
}
