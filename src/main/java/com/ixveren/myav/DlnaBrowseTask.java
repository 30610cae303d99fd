/*
 * Browses one folder of a UPnP media server through the ContentDirectory Browse SOAP action, one
 * page per task. Each task posts the request and turns each returned container or item into a row
 * of strings. It adds the rows to that folder's list in MyAV.dlnaFolders and starts a
 * ButtonBuilderTask per row when the folder is the one shown. It then starts a new task for the
 * next page until TotalMatches is reached. Parameters are the object id, starting index, requested
 * count, a value passed on unchanged, and the running entry count.
 */
package com.ixveren.myav;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DlnaBrowseTask extends AsyncTask<String, String, String> {

	final MyAV activity;

	public DlnaBrowseTask(MyAV myAV) {
		activity = myAV; // Get a reference to the "parent" activity
	}

	/**
	 * Rows have fixed positions: 0 id, 1 parentID, 2 childCount, 3 title, 4 class, 5 raw album art
	 * text, 6 to 11 creator, date, artist, album, genre and track, 12 raw res text, 13 media URL,
	 * 14 album art URL or "noart"; containers get empty strings in 6 to 13.
	 */
	@SuppressWarnings("unchecked")
	protected String browseServer(String... params) {
		// The delay is 4000 while pages are still loading and drops to 750 once the chain stops.
		MyAV.dlnaRefreshDelay = 4000;
		MyAV.dlnaBrowseState = null;

		String xml = null;
		String xml2 = null;
		String xml3 = null;
		HttpResponse httpResponse = null;
		HttpPost httpPost = null;
		HttpEntity httpEntity = null;
		HttpParams httpParameters = null;
		HttpClient httpClient = null;
		// Stored folders are matched by the string form of a one-element sublist, so id "64" is
		// looked up as "[64]".
		String obsearch = "[" + params[0] + "]";

		String obItem = null;
		String obItemTitle = null;
		String obParent = params[0];
		String obClass = null;
		String obAlbumArtUrl = null;
		String obAlbumArtUrlTemp = null;
		String obArtist = null;
		String obGenre = null;
		String obDate = null;
		String obAlbum = null;
		String obTrack = null;
		String obCreator = null;
		String obMime = null;
		String obUrl = null;

		int reqstart = Integer.parseInt(params[1]);
		int startAt = Integer.parseInt(params[3]);

		int entryCount = Integer.parseInt(params[4]);
		String obf;
		int folderIndex;
		String[] pieces;
		ArrayList<ArrayList<String>> folder = new ArrayList<ArrayList<String>>();
		ArrayList<String> q;
		String tm;
		int totalMatches = 0;

		// The first page starts a new folder whose header row is the object id followed by 16
		// nulls.
		if (reqstart == 0) {
			folder = new ArrayList<ArrayList<String>>();
			q = new ArrayList<String>();
			q.add(params[0]);
			q.add(null);
			q.add(null);
			q.add(null);
			q.add(null);
			q.add(null);
			q.add(null);
			q.add(null);
			q.add(null);
			q.add(null);
			q.add(null);
			q.add(null);
			q.add(null);
			q.add(null);
			q.add(null);
			q.add(null);
			q.add(null);
			folder.add(q);
			folderIndex = 0;
		} else {
			// Find the already stored folder whose first entry is this object id
			for (folderIndex = 0; folderIndex < MyAV.dlnaFolders.size(); folderIndex++) {
				// If no folder matches, folderIndex ends equal to the list size and folder stays
				// the empty list made above, so this page is later appended as a new folder
				// without a header row.
				ArrayList<ArrayList<String>> candidate = MyAV.dlnaFolders.get(folderIndex);
				if (candidate.get(0).subList(0, 1) != null
						&& candidate.get(0).subList(0, 1).toString().equals(obsearch)) {
					folder = candidate;
					break;
				}
			}
		}

		try {

			// Connect and read timeouts are both 3200 ms; any failure leaves xml null and skips
			// parsing.
			httpParameters = new BasicHttpParams();
			int timeoutConnection = 3200;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

			int timeoutSocket = 3200;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			httpClient = new DefaultHttpClient(httpParameters);

			tm = MyAV.dlnaServerUrl;
			httpPost = new HttpPost(tm);
			httpPost.setParams(httpParameters);

			String soapreq = "<?xml version=\"1.0\"?>" + "\n"
					+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
					+ "<s:Body>" + "<u:Browse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">"
					+ "<ObjectID>" + params[0] + "</ObjectID>" + "<BrowseFlag>BrowseDirectChildren</BrowseFlag>"
					+ "<Filter>*</Filter>" + "<StartingIndex>" + reqstart + "</StartingIndex>" + "<RequestedCount>"
					+ params[2] + "</RequestedCount>" + "<SortCriteria></SortCriteria>" + "</u:Browse>"
					+ "  </s:Body>" + "</s:Envelope>";
			httpPost.setEntity(new StringEntity(soapreq, "UTF-8"));

			httpPost.addHeader("Content-Type", "text/xml; charset=utf-8");
			httpPost.addHeader("SOAPACTION", "\"urn:schemas-upnp-org:service:ContentDirectory:1#Browse\"");
			httpResponse = httpClient.execute(httpPost);
			httpEntity = httpResponse.getEntity();
			xml = EntityUtils.toString(httpEntity);
		}

		catch (Exception e) {
			System.out.println("DLNA XML DOWNLOAD ERROR");
			e.printStackTrace();
			xml = null;
		}

		if (xml != null) {
			// Dropping "amp;" collapses the doubly escaped result, e.g. "&amp;quot;" becomes
			// "&quot;" and then a quote, while tags stay as "&lt;" and "&gt;" for the patterns
			// below.
			xml2 = xml.replace("amp;", "");
			xml2 = xml2.replace("&apos;", "'");
			xml2 = xml2.replace("&quot;", "\"");
			tm = MyAV.findMatch("(?<=<TotalMatches>)(.*?(?=(</TotalMatches)))", xml2);
			if (tm != null)
				totalMatches = Integer.parseInt(tm);
			else
				totalMatches = 0;

			// Opening tags carry attributes before "&gt;", so this splits only at closing tags:
			// each piece holds one object, and the trailing piece has no id, which ends the loop.
			pieces = xml2.split("container&gt;|item&gt;");
			for (int a = 0; a < pieces.length; a++) {

				xml3 = pieces[a];

				obItem = MyAV.findMatch("(?<=( id=\"))(.*?(?=(\")))", xml3);
				if (obItem == null) {
					entryCount++;
					break;
				} // Invalid object
				q = new ArrayList<String>();
				q.add(obItem);
				obParent = MyAV.findMatch("(?<=(parentID=\"))(.*?(?=(\")))", xml3);
				q.add(obParent);
				q.add(MyAV.findMatch("(?<=(childCount=\"))(.*?(?=(\")))", xml3));

				obItemTitle = MyAV.findMatch("(?<=;dc:title&gt;)(.*?(?=(&lt)))", xml3);
				q.add(obItemTitle);

				obClass = MyAV.findMatch("(?<=:class&gt;)(.*?(?=(&)))", xml3);
				q.add(obClass);

				// Keeps the text from after profileID= up to the next "&lt"; the URL between
				// "\"&gt;" and "&lt" is taken from it further down.
				obAlbumArtUrlTemp = MyAV.findMatch("(?<=profileID=)(.*?(&lt))", xml3);
				q.add(obAlbumArtUrlTemp);

				// Only classes containing "Item" get metadata; containers get eight empty strings
				// instead.
				if (obClass != null && obClass.contains("Item")) {
					obCreator = MyAV.findMatch("(?<=;dc:creator&gt;)(.*?(?=(&lt)))", xml3);
					if (obCreator != null)
						q.add(obCreator);
					else
						q.add("");

					obDate = MyAV.findMatch("(?<=;dc:date&gt;)(.*?(?=(&lt)))", xml3);
					if (obDate != null)
						q.add(obDate);
					else
						q.add("");

					obArtist = MyAV.findMatch("(?<=:artist&gt;)(.*?(?=(&lt)))", xml3);
					if (obArtist != null)
						q.add(obArtist);
					else
						q.add("");

					obAlbum = MyAV.findMatch("(?<=:album&gt;)(.*?(?=(&lt)))", xml3);
					if (obAlbum != null)
						q.add(obAlbum);
					else
						q.add("");

					obGenre = MyAV.findMatch("(?<=:genre&gt;)(.*?(?=(&lt)))", xml3);
					if (obGenre != null)
						q.add(obGenre);
					else
						q.add("");

					obTrack = MyAV.findMatch("(?<=:originalTrackNumber&gt;)(.*?(?=(&lt)))", xml3);
					if (obTrack != null)
						q.add(obTrack);
					else
						q.add("");

					// Text between "item." and "Item."; "object.item.audioItem.musicTrack" gives
					// "audio". The first res whose protocol info has ":*:audio" wins, else the
					// first res; an item without a res gets no URL.
					obMime = MyAV.findMatch("(?<=item\\.).*(?=Item\\.)", obClass);
					String[] resParts = xml3.split("&lt;res");
					int resIndex = resParts.length > 1 ? 1 : 0;
					for (int z = 1; z < resParts.length; z++)
						if (resParts[z].contains(":*:" + obMime)) {
							resIndex = z;
							break;
						}

					// The prefix stands in for the "&lt;res" removed by split, so the lookbehind
					// can match.
					obUrl = MyAV.findMatch("(?<=;res)(.*?(?=(/res&gt)))", ";res" + resParts[resIndex]);
					// The raw res text is stored first, then the URL between its attribute end and
					// the closing tag.
					q.add(obUrl);

					if (obUrl != null) {
						obUrl = MyAV.findMatch("(?<=\"&gt;)(.*?(?=(&lt;)))", obUrl);
						q.add(obUrl);
					} else
						q.add("");

				} else {
					q.add("");
					q.add("");
					q.add("");
					q.add("");
					q.add("");
					q.add("");
					q.add("");
					q.add("");
				}

				if (obAlbumArtUrlTemp != null && obAlbumArtUrlTemp.length() > 2) {
					obAlbumArtUrl = MyAV.findMatch("(?<=\"&gt;)(.*?(?=(&lt)))", obAlbumArtUrlTemp);
					q.add(obAlbumArtUrl);
				} else
					q.add("noart");

				folder.add(q);

				// Buttons are only built for the folder shown and for fewer than 600
				// entries.
				if (MyAV.parentFolders[MyAV.folderLevel] != null && params[0] != null && MyAV.parentFolders[MyAV.folderLevel].equals(params[0])) {
					if (entryCount < 600) {
						// obf is "20" only when this is entry 20; every other entry passes "0".
						obf = "0";
						if (entryCount == 20)
							obf = "" + entryCount;
						new ButtonBuilderTask(activity).execute(new String[] { obf, obItem, obParent, obClass, obItemTitle, "" + totalMatches });
					}
				}

				entryCount++;
			}
		} else
			entryCount++;

		// The loop's final break also increments entryCount; starting at 0 with 10 children,
		// entryCount ends at 11 and nextStart is 10.
		int nextStart = entryCount - 1;
		if (reqstart == 0) {
			MyAV.dlnaFolders.add(folder);
		} else if (folderIndex < MyAV.dlnaFolders.size()) {
			// the stored folder, grown in place, stays once
			MyAV.dlnaFolders.set(folderIndex, folder);
		} else {
			MyAV.dlnaFolders.add(folderIndex, folder);
		}

		// Paging with totalMatches 25 and pages of 10: entryCount ends at 11, 21 and then 26, so
		// new tasks start at 10 and 20 and the third page ends the chain. The 3000 limit caps the
		// total.
		if (entryCount <= totalMatches && entryCount <= 3000) {
			new DlnaBrowseTask(activity).execute(params[0], "" + nextStart, "10", "" + startAt, "" + nextStart);

		} else
			MyAV.dlnaRefreshDelay = 750;
		return null;
	}

	@Override
	protected String doInBackground(String... params) {
		return browseServer(params);
	}

}
