/*
 * Loads one page of a receiver's network list by sending a list command through MyAV.sendCommand
 * and polling the device status buffer for the matching reply. fetchList takes av.loadBusy, sends
 * a command built from the page code and start index, then loops. Each pass extracts the last
 * items block with readStatusValue and parses it with ListXmlHandler. The reply is accepted only
 * when its first range value equals the start index; otherwise the command is resent. Accepted
 * titles go to one ItemGridLoader each, and onPostExecute chains the next page 25 items on while
 * the reply reports 25 and no abort is pending.
 */
package com.ixveren.myav;

import android.os.AsyncTask;

import parsers.ListResult;
import parsers.ListXmlHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ListLoadTask extends AsyncTask<String, String, String> {
	final MyAV av;
	int  rendererIndex, startIndex, resultPos;
	int emptyCount=0;
	String folder, extra;
	String pageCode = "00";
	String highestCode = "0019";	
	
	public ListLoadTask(MyAV av) {
		this.av = av;
	}



	protected String fetchList(String... params) {

		// Spins without sleeping, setting MyAV.loadAbort so the load holding av.loadBusy stops,
		// then takes the flag and clears the abort for itself.
		while(av.loadBusy){MyAV.loadAbort = 1;} 
		av.loadBusy = true;
		
		MyAV.loadAbort = 0;
		// the response buffer is reused at the end, so clear it first
		MyAV.responseXml="";
		MyAV.lastResult = null;
		// params: [0] device index, [1] returned as the result, [2] start index, [3] folder, [4]
		// extra, [5] page code, or null to keep "00".
		rendererIndex = Integer.parseInt(params[0]);
		// the reply of an earlier list (another folder) would match this page's start index
		if (AppState.channelBuffers[rendererIndex] != null) AppState.channelBuffers[rendererIndex].setLength(0);
		String restReference = params[1];
		resultPos = 999;
		startIndex = Integer.parseInt(params[2]);
		folder = params[3];
		extra = params[4];
		if(params[5]!=null)pageCode = params[5];

			// start index as four hex digits
			String newHex = Integer.toHexString(startIndex);
			// Example: start index 25 gives "19", padded to "0019"; 300 gives "012c"; values above
			// 0xffff stay five digits.
			if (newHex.length() == 3) newHex = "0" + newHex;
			if (newHex.length() == 2) newHex = "00" + newHex;
			if (newHex.length() == 1) newHex = "000" + newHex;
				
			MyAV.lastResult=null;
			String vcommand = "NLAL0000" + pageCode + newHex + highestCode;
			MyAV.sendCommand(av, MyAV.deviceSettings[rendererIndex][5] + vcommand
			+ MyAV.deviceSettings[rendererIndex][6], rendererIndex, vcommand, 9999,null);
		
				
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Long lastCall = new Date().getTime();
			ArrayList<String> rangeInfo = null;
			ArrayList<String> titles = null;
			ArrayList<String> iconTypes = null;

				// MyAV.loadAbort is shared, so another load asking to start also ends this poll
				// and skips the listing below.
				while (MyAV.loadAbort==0) {
					// Every 4 s without a matching reply counts one empty round and pauses 700 ms;
					// the fourth such round, about 16 s in, aborts.
					if(new Date().getTime()-lastCall>4000 ){
						emptyCount++;
						lastCall = new Date().getTime();
			    		if(emptyCount>3){
			    			// no response, give up
			    			MyAV.loadAbort=1;
			    			break;
			    		} else {
			    	 try {
								Thread.sleep(700);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			    		}
			    	}
									
					try {
							// The pattern takes the text after the last "<items" up to "</items>",
							// so it begins with that tag's attributes.
							String items =  av.readStatusValue("((?<=<items)(?!.*<items)(.*?(?=</items>)))",rendererIndex,"",0,9999);
							
							String status = av.readStatusValue("(?<=status)(.*?(?=\\/))",rendererIndex,"",0,9999);
							if(status!=null && status.contains("status=\"fail")){
								System.out.println(" FAIL="+status);
							}
							
							if(items!=null && items.length()>2){
								// "<rx " puts an opening tag back in front of those attributes,
								// giving the SAX parser a single-root document.
								String listXml="<rx "+items+"</rx>";
								// remove faulty track info
								listXml = listXml.replaceAll(";#","");
								listXml = listXml.replaceAll("&apos;", "'");
								listXml = listXml.replaceAll("&amp;", "and");

								
								try {
									/* Get a SAXParser from the SAXPArserFactory. */
									SAXParserFactory spf = SAXParserFactory.newInstance();
									SAXParser sp = spf.newSAXParser();

									/* Get the XMLReader of the SAXParser we created. */
									XMLReader xr = sp.getXMLReader();
									/*
									 * Create a new ContentHandler and apply it to the XML-Reader
									 */
									final ListXmlHandler handler = new ListXmlHandler();
									xr.setContentHandler(handler);
									InputStream is = new ByteArrayInputStream(
											listXml.getBytes());
									/* Create a new InputSource from the XML-String. */
									InputSource bis = new InputSource(is);
									xr.parse(bis);
									/* Parsing has finished. */
								} catch (Exception e) {
									System.out.println("SAX Error==="+listXml);
								}

								// Parse errors only log; the result is read from the static
								// ListXmlHandler.result rather than from this handler.
								final ListResult st = ListXmlHandler.result;
								if (st != null) {
									titles = st.getTitles();
									rangeInfo = st.getRangeInfo();
									iconTypes= st.getIconTypes();
								}
								// the reply belongs to this page when its start index matches the request
								if (rangeInfo!=null && rangeInfo.size()>1
										&& rangeInfo.get(0).equals("" + startIndex)
								) {
									MyAV.responseXml = items;
									resultPos = Integer.parseInt(""+ rangeInfo.get(1));
									break;
								} 
								else {
									MyAV.lastResult = null;
								}
							}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A reply for another start index, or none yet, resends the same command and
					// waits 650 ms before reading again.
					MyAV.sendCommand(av,MyAV.deviceSettings[rendererIndex][5]+vcommand+MyAV.deviceSettings[rendererIndex][6],rendererIndex,vcommand,9999,null);
					
					try {
						Thread.sleep(650);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}


				}

				// Normally reached only through the matching-reply break, which sets
				// titles and iconTypes together.
				if (MyAV.loadAbort == 0) {
					int listCount = titles.size();
					if(startIndex==0)new LoadingMessageTask(av).execute(new String[] { "" });
					for(int a=0;a<listCount;a++){						
						int listpos=a+startIndex;
						
						String title=""+titles.get(a);
						String positionIndex=""+resultPos;						
						// Items after the first page get position index 25 instead of the reply's
						// count, and only the first page shows the loading message.
						if(startIndex>0)positionIndex=""+25;
						String iconType=""+iconTypes.get(a);
						
						String bgcolor=null;
						new ItemGridLoader(av).execute(new String[]{""+listpos, title, positionIndex, ""+rendererIndex,pageCode,iconType,bgcolor});
					
					}
				}

		av.loadBusy = false;
		return restReference;
	}



	protected void onListLoaded(String result) {
		super.onPostExecute(result);
		// a full page of 25 means more items may follow
		if(resultPos==25 && MyAV.loadAbort==0){
			av.loadBusy=false;
			// Example: pages start at 0, 25, 50 and so on until a reply reports fewer than 25 or
			// an abort is pending; each next page gets a null extra.
			new ListLoadTask(av).execute(new String[] { "" + rendererIndex,	MyAV.deviceSettings[rendererIndex][17], "" + (startIndex + 25), folder, null, pageCode });
		} else {
			av.loadBusy=false;
		}
	}

	/**
	 * Passes progress to the base class only; fetchList never publishes progress.
	 */
	protected void onProgress(String... param) {
		super.onProgressUpdate(param);

	}

	@Override
	protected void onPostExecute(String result) {
		onListLoaded(result);
	}

	@Override
	protected String doInBackground(String... params) {
		return fetchList(params);
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		onProgress(progress);
	}
}
