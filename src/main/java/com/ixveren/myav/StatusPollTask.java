package com.ixveren.myav;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import java.util.Date;

/**
 * One look at the renderer of the DLNA queue, for PlaybackMonitor: GetTransportInfo gives
 * MyAV.transportState (null while the renderer does not answer, so that no rule acts on an old
 * state), GetPositionInfo the track's duration and time played for the seek bar (seekHandler)
 * and, when the renderer has moved to another track, that track's title, creator, artist, album
 * and art (artHandler). A poll that waited behind other tasks for longer than the poll interval
 * is left out, as a newer one follows it.
 */
public class StatusPollTask extends AsyncTask<String, Void, String> {

	final MyAV activity;
	private final long created = new Date().getTime();
	/** The URI of the track the renderer played at the last poll. */
	static String trackUri;

	public StatusPollTask(MyAV activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		if (new Date().getTime() - created > MyAV.pollIntervalMs) {
			return null;
		}
		String info = PlayCommandTask.send("GetTransportInfo", "");
		MyAV.transportState = info == null ? null : MyAV.findMatch("(?<=<CurrentTransportState>)[^<]*", info);
		String position = PlayCommandTask.send("GetPositionInfo", "");
		if (position == null) {
			return null;
		}
		String duration = MyAV.findMatch("(?<=<TrackDuration>)[^<]*", position);
		String played = MyAV.findMatch("(?<=<RelTime>)[^<]*", position);
		if (MyAV.seekBar != null && duration != null && played != null) {
			Bundle seek = new Bundle();
			seek.putString("Duration", "" + seconds(duration));
			seek.putString("CurrentTime", "" + seconds(played));
			seek.putString("totTime", duration);
			seek.putString("curTime", played);
			send(activity.seekHandler, seek);
		}
		String uri = MyAV.findMatch("(?<=<TrackURI>)[^<]*", position);
		if (uri != null && uri.length() > 0 && !uri.equals(trackUri)) {
			trackUri = uri;
			// The metadata is DIDL-Lite escaped as text.
			String didl = MyAV.findMatch("(?<=<TrackMetaData>)[^<]*", position);
			didl = didl == null ? "" : didl.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
			Bundle track = new Bundle();
			track.putString("Name", MyAV.findMatch("(?<=<dc:title>)[^<]*", didl));
			track.putString("Creator", MyAV.findMatch("(?<=<dc:creator>)[^<]*", didl));
			track.putString("Artist", MyAV.findMatch("(?<=<upnp:artist>)[^<]*", didl));
			track.putString("Album", MyAV.findMatch("(?<=<upnp:album>)[^<]*", didl));
			track.putString("ArtURL", MyAV.findMatch("(?<=<upnp:albumArtURI[^>]{0,80}>)[^<]*", didl));
			send(activity.artHandler, track);
		}
		return null;
	}

	private static void send(android.os.Handler handler, Bundle data) {
		Message message = handler.obtainMessage();
		message.setData(data);
		handler.sendMessage(message);
	}

	/** "h:mm:ss[.f]" in whole seconds; 0 for a time the renderer does not know ("NOT_IMPLEMENTED"). */
	private static int seconds(String time) {
		int seconds = 0;
		for (String part : time.replaceAll("\\..*", "").split(":")) {
			seconds = seconds * 60 + (part.matches("\\d+") ? Integer.parseInt(part) : 0);
		}
		return seconds;
	}
}
