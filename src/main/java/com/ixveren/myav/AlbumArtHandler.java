/*
 * Handles each message by reading the "ArtURL" string from its data and starting a DlnaArtLoader
 * on it, but only while MyAV.artLoadMode is 0.
 */
package com.ixveren.myav;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class AlbumArtHandler extends Handler {

	final MyAV owner;
	
	AlbumArtHandler(MyAV owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message message) {
		if (MyAV.artLoadMode==0) {
			Bundle bundle = message.getData();
			String artwork = bundle.getString("ArtURL");
			DlnaArtLoader artLoader = new DlnaArtLoader(owner);
			artLoader.execute(artwork);
		}
	}
	
}
