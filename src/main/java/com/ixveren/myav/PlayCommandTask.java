package com.ixveren.myav;

import android.os.AsyncTask;

import java.util.Date;

/**
 * Sends the renderer of the DLNA queue (MyAV.avTransportUrl) the AVTransport action "Play" or
 * "Stop" and keeps it as the state the user asked for (MyAV.playState, from
 * MyAV.lastActionTime), which PlaybackMonitor holds the renderer to: Play starts the monitor
 * when it is not running, Stop ends it. A renderer that does not answer is told in a toast.
 */
public class PlayCommandTask extends AsyncTask<String, Void, String> {

	final MyAV activity;

	public PlayCommandTask(MyAV activity) {
		this.activity = activity;
	}

	/**
	 * Posts an AVTransport action (InstanceID 0, then the arguments given) to the renderer; the
	 * reply, a UPnP fault included, or null when the renderer does not answer within 3 s.
	 */
	static String send(String action, String arguments) {
		String soapData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "<s:Body><u:" + action + " xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>" + arguments
				+ "</u:" + action + "></s:Body></s:Envelope>";
		return MyAV.httpPost(MyAV.avTransportUrl, "Content-Type,@text/xml; charset=utf-8%@SOAPACTION,@\"urn:schemas-upnp-org:service:AVTransport:1#"
				+ action + "\"", soapData, -1, 3000, null);
	}

	@Override
	protected String doInBackground(String... params) {
		boolean play = params[0].equals("Play");
		MyAV.playState = play ? "PLAYING" : "STOPPED";
		MyAV.lastActionTime = new Date().getTime();
		MyAV.stopMonitor = !play;
		if (play && !MyAV.playbackMonitorRunning) {
			MyAV.playbackMonitorRunning = true;
			new PlaybackMonitor(activity).start();
		}
		return send(params[0], play ? "<Speed>1</Speed>" : "");
	}

	@Override
	protected void onPostExecute(String reply) {
		if (reply == null) {
			MyAV.showToast(activity, "The renderer does not answer", false);
		}
	}
}
