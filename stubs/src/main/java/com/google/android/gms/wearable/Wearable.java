package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;

/**
 * Stands for Google Play Services' Wearable, which cannot be had here: its API token and its
 * MessageApi, which carries messages between the phone and a watch. In this stand-in a node id is
 * the address ("127.0.0.1:port") a watch stand-in listens on; a message goes there as one line,
 * its path. A watch's message to the phone comes through deliver.
 */
public class Wearable {

	public static final Object API = "Wearable.API";

	public static final MessageApi MessageApi = new MessageApi();

	/**
	 * What Play Services does when a watch sends the phone a message: starts the app's listener
	 * service (the one whose intent filter takes MESSAGE_RECEIVED) with the sender's node id
	 * ("node") and the message path ("path").
	 */
	public static void deliver(Context phone, String sourceNode, String path) {
		phone.startService(new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED").setPackage(phone.getPackageName())
				.putExtra("node", sourceNode).putExtra("path", path));
	}
}
