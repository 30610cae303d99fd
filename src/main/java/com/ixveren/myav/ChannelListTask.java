/*
 * Loads a receiver's net audio list page by page by polling its status and steering its cursor.
 * doInBackground runs loadStatus, which waits for any other load to release av.loadBusy, POSTs a
 * GetNetAudioStatus command to the device host, parses the reply with StatusXmlHandler and starts
 * one FilteredItemGridLoader per listed item. A home or popup screen, or a cursor that is not
 * where the page expects it, makes the task correct itself and start a fresh ChannelListTask.
 * Otherwise it pages the cursor down by 7 and chains a task for the next block, with av.loadBusy
 * and MyAV.loadAbort coordinating the chained tasks and other loads.
 */
package com.ixveren.myav;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import parsers.StatusResult;
import parsers.StatusXmlHandler;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ChannelListTask extends AsyncTask<String, String, String> {
	final MyAV av;
	/**
	 * 999 marks a count or position not yet read from the device; the paging check at the end
	 * treats it as nothing more to load.
	 */
	int counter = 0, totalItems = 999, lastPos = 999;
	int rendererIndex, listPos, resultPos;

	public ChannelListTask(MyAV av) {
		this.av = av;
	}

	/**
	 * params[0] indexes MyAV.deviceSettings, params[1] is returned unchanged as the result, and
	 * params[2] is the zero-based list position or START for a fresh load at 0.
	 */
	protected String loadStatus(String... params) {
		String restReference = null, ref = null, screenName = null, cursorText = null;
		rendererIndex = Integer.parseInt(params[0]);
		restReference = params[1];
		String startStr = params[2];
		ref = startStr;
		if (startStr.equals("START")) { // initial call, pause before starting
			try {
				Thread.sleep(1450);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ref = "0";
		}
		listPos = Integer.parseInt(ref);
		// Asks whichever load holds av.loadBusy to stop by setting MyAV.loadAbort, polling every
		// 10 ms until the flag is released.
		while (av.loadBusy) {
			MyAV.loadAbort = 1;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Only a load starting at position 0 clears the abort flag, after a further 950 ms; a
		// later page started while an abort is pending keeps loadAbort at 1, so it skips parsing
		// and paging.
		if (listPos == 0) {
			try {
				Thread.sleep(950);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			MyAV.loadAbort = 0;
		}

		av.loadBusy = true;
		resultPos = 999;
		// request the net audio status from the receiver
		try {
			HttpClient httpclient = new DefaultHttpClient();
			String t_url = "http://" + MyAV.deviceSettings[rendererIndex][3] + "/goform/AppCommand.xml";
			HttpPost httppost = new HttpPost(t_url);
			StringEntity se;
			String stxt = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "\r<tx>" + "\r<cmd id=\"1\">GetNetAudioStatus</cmd>"
					+ "\r</tx>\r";
			se = new StringEntity(stxt, "UTF-8");
			httppost.setEntity(se);
			httppost.addHeader("Content-Type", "text/xml; charset=\"utf-8\"");
			httppost.addHeader("Sser-Agent", " CyberGarage-HTTP/1.1 DLNADOC/1.50");
			HttpResponse response = httpclient.execute(httppost);
			MyAV.responseXml = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			// no status this time: the previous one is not shown again as current
			MyAV.responseXml = null;
		}

		// A failed request or a pending abort skips to the paging check with lastPos still 999, so
		// no next block is chained.
		if (MyAV.responseXml != null && MyAV.loadAbort == 0) {

			// Entities are replaced before parsing: &apos; becomes a quote and &amp; becomes the
			// word "and".
			MyAV.responseXml = MyAV.responseXml.replaceAll("&apos;", "'");
			MyAV.responseXml = MyAV.responseXml.replaceAll("&amp;", "and");
			try {
				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();

				/* Get the XMLReader of the SAXParser we created. */
				XMLReader xr = sp.getXMLReader();
				/*
				 * Create a new ContentHandler and apply it to the XML-Reader
				 */
				final StatusXmlHandler handler = new StatusXmlHandler();
				xr.setContentHandler(handler);
				InputStream is = new ByteArrayInputStream(MyAV.responseXml.getBytes());
				/* Create a new InputSource from the XML-String. */
				InputSource bis = new InputSource(is);
				xr.parse(bis);
				/* Parsing has finished. */
			} catch (Exception e) {
			}
			// Parse errors are ignored here; the result is read from the static
			// StatusXmlHandler.result rather than from this handler instance.
			final StatusResult st = StatusXmlHandler.result;
			if (st != null) {
				ArrayList<String> ids = st.getItems();
				ArrayList<String> names = st.getItemDetails();
				ArrayList<String> screenInfo = st.getScreenInfo();
				ArrayList<String> listInfo = st.getListInfo();

				// Needs at least one item, screenInfo index 1 and listInfo indexes 3 and 4;
				// shorter replies leave lastPos at 999.
				if (ids.size() > 0 && screenInfo.size() > 3 && listInfo.size() > 5) {
					screenName = "" + screenInfo.get(1);
					// On a home or popup screen the list restarts from position 0 in a new task,
					// which itself waits for loadBusy to clear before requesting status.
					if (screenName.equals("home") || screenName.contains("popup")) {
						new LoadingMessageTask(av).execute( new String[] {""});
						new ChannelListTask(av).execute("" + rendererIndex, MyAV.deviceSettings[rendererIndex][17], "0", MyAV.channelExtra);
						av.loadBusy = false;
						return null;
					}
					cursorText = "" + listInfo.get(4);
					if (cursorText != null) {
						av.currentListPos = Integer.parseInt(cursorText);
					}

					if (listPos == 0 && av.currentListPos != 1) {
					}
					// Example: page position 7 expects cursor 8; with cursor 10 the jump is 2 in
					// direction 1, then the same page is requested again unless an abort is
					// pending.
					if (av.currentListPos != listPos + 1) { // handle the one-based position moving up and down
						if (av.currentListPos > listPos + 1) {
							int jump = av.currentListPos - (listPos + 1);
							av.moveCursor(1, jump, rendererIndex);
						} else {
							int jump = av.currentListPos - (listPos + 1);
							av.moveCursor(0, jump, rendererIndex);
						}

						System.out.println("currentlistpos not expected, restarting");
						av.loadBusy = false;
						if (MyAV.loadAbort == 0) {
							av.currentListPos = 0;
							new ChannelListTask(av).execute("" + rendererIndex, MyAV.deviceSettings[rendererIndex][17], "" + listPos, MyAV.channelExtra);
						}
						av.loadBusy = false;
						return null;
					}

					// listInfo index 3 holds the item total that bounds both the last-item break
					// below and the paging check.
					totalItems = Integer.parseInt("" + listInfo.get(3));

					for (int x = 0; x < ids.size(); x++) {
						int itemPos = listPos + x;
						if (MyAV.loadAbort == 0) {
							new FilteredItemGridLoader(av).execute("" +itemPos, "" + ids.get(x), "" + totalItems,"" + rendererIndex, "", "" + names.get(x));
						}
						// With the cursor past 7, the loop stops at the item whose position
						// reaches the total and moves the cursor by currentListPos in direction 1.
						if(av.currentListPos >7 && av.currentListPos+x==totalItems){
							av.moveCursor(1, av.currentListPos, rendererIndex);
							break;
						}

					}

					// Each block covers 7 rows, matching the 7-row cursor move that starts the
					// next block.
					lastPos = listPos+7;

				}

			}
		}

		if (MyAV.loadAbort == 0) {
			// Example with 20 items: position 0 sets lastPos 7 and chains 7, then 14; at 14
			// lastPos is 21, not below 20, so paging stops.
			if (lastPos == 999 || totalItems == 999 || totalItems<=lastPos) {
				// nothing left to page through
			} else {
				// page down and load the next block of items
				av.moveCursor(0, 7, rendererIndex);
				new ChannelListTask(av).execute("" + rendererIndex, MyAV.deviceSettings[rendererIndex][17], "" + lastPos, MyAV.channelExtra);
			}
		}
		av.loadBusy = false;
		return restReference;
	}

	/**
	 * Runs on the UI thread after loadStatus and releases av.loadBusy again, including after the
	 * early returns.
	 */
	protected void onStatusLoaded(String result) {
		super.onPostExecute(result);
		av.loadBusy = false;
		System.out.println("EXITING GUI99 load==" + MyAV.loadAbort);
	}

	@Override
	protected void onPostExecute(String result) {
		onStatusLoaded(result);
	}

	@Override
	protected String doInBackground(String... params) {
		return loadStatus(params);
	}
}
