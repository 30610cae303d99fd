package com.ixveren.myav;

import java.util.concurrent.TimeUnit;

class WearConnectThread extends Thread {
	final wearReply reply;

	WearConnectThread(wearReply r) {
		this.reply = r;
	}

	@Override
	public void run() {
		com.google.android.gms.common.api.GoogleApiClient mApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(reply).addApi(
				com.google.android.gms.wearable.Wearable.API).build();
		mApiClient.blockingConnect(800L, TimeUnit.MILLISECONDS);
		com.google.android.gms.wearable.Wearable.MessageApi.sendMessage(mApiClient, MyAV.wearNodeId, reply.doAction,
				null);

		mApiClient.disconnect();
	}
}
