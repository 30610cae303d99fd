package com.ixveren.myav;

import java.util.concurrent.TimeUnit;

class WearConnectThread extends Thread {
	final wearReply reply;

	WearConnectThread(wearReply r) {
		this.reply = r;
	}

	@Override
	public void run() {
		com.google.android.gms.common.api.p mApiClient = new com.google.android.gms.common.api.q(reply).a(
				com.google.android.gms.wearable.t.k).b();
		mApiClient.a(800L, TimeUnit.MILLISECONDS);
		com.google.android.gms.wearable.t.c.a(mApiClient, MyAV.wearNodeId, reply.doAction,
				null);

		mApiClient.c();
	}
}
