package com.ixveren.myav;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends UPnP SetAVTransportURI for one play-queue entry, then starts Play and the art load; the
 * result is the queue index to highlight.
 */
public class SetAvTransportTask extends AsyncTask<String, Void, String> {

	final MyAV activity;
	
	public SetAvTransportTask(MyAV activity){
		  this.activity = activity;
	  }
	
	protected String setTransportUri(String... params) {
		
		// params[0] must be a decimal queue index; queuePosition is set even if the request later
		// fails.
		final int queuePositionId = Integer.parseInt(params[0]);
		
		MyAV.currentTrack = queuePositionId;
		MyAV.lastActionTime = System.currentTimeMillis();
		
	    ArrayList<String> track1 = new ArrayList<String>();
	    	
	    track1 = MyAV.playQueue.get(queuePositionId);
	    	
		HttpClient httpClient = null;
		
		try {
			
			httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(MyAV.avTransportUrl);

			// The DIDL-Lite metadata is pre-escaped (&lt; &gt;) because it travels as text inside
			// CurrentURIMetaData; raw tags would become SOAP child elements.
			String metaData = "&lt;DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"&gt;";
			
			// Indices 0 and 1 supply item id and parentID; without an id the item opening tag is
			// left out.
			if(track1.get(0) != null){
				metaData = "&lt;DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"&gt;&lt;item id=&quot;"+track1.get(0)+"&quot; parentID=&quot;"+track1.get(1)+"&quot; restricted=\"true\"&gt;";
			}
			
			if(track1.get(3) != null){
				// Title, creator, artist and album are escaped twice (metaText); class, genre, track
				// number and art URI go in as stored.
				metaData = metaData+"&lt;dc:title&gt;"+metaText(track1.get(3))+"&lt;/dc:title&gt;"; 
			}
			
			if(track1.get(4) != null){
				metaData = metaData+"&lt;upnp:class&gt;"+track1.get(4)+"&lt;/upnp:class&gt;"; 
			}
			
			if(track1.get(6) != null){
				metaData = metaData+"&lt;dc:creator&gt;"+metaText(track1.get(6))+"&lt;/dc:creator&gt;"; 
			}
			
			if(track1.get(8) != null){
				metaData = metaData+"&lt;upnp:artist&gt;"+metaText(track1.get(8))+"&lt;/upnp:artist&gt;";  
			}
			
			if(track1.get(9) != null){
				metaData = metaData+"&lt;upnp:album&gt;"+metaText(track1.get(9))+"&lt;/upnp:album&gt;"; 
			}
			
			if(track1.get(10) != null){
				metaData = metaData+"&lt;upnp:genre&gt;"+track1.get(10)+"&lt;/upnp:genre&gt;"; 
			}

			if(track1.get(11) != null){
				metaData = metaData+"&lt;upnp:originalTrackNumber&gt;"+track1.get(11)+"&lt;/upnp:originalTrackNumber&gt;"; 
			}
			
			if(track1.get(14) != null){
				metaData = metaData+"&lt;upnp:albumArtURI&gt;"+track1.get(14)+"&lt;/upnp:albumArtURI&gt;"; 
			}
								
			// The stored value sits between "&lt;res" and "/res&gt;", so it must carry the
			// attributes, the URL and the escaped brackets between them.
			if(track1.get(12) != null){
				metaData = metaData+"&lt;res"+resText(track1.get(12))+"/res&gt;";
			}
			
			metaData = metaData + "&lt;/item&gt;&lt;/DIDL-Lite&gt;";
			
			// CurrentURI comes from index 13; InstanceID is always 0.
			String soapData = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n" +
					"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
					"<s:Body><u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" +
					"<InstanceID>0</InstanceID><CurrentURI>"+track1.get(13).replace("&", "&amp;")+"</CurrentURI>" +
					"<CurrentURIMetaData>"+metaData+"</CurrentURIMetaData>" +
					"</u:SetAVTransportURI></s:Body></s:Envelope>";
			
		    post.setEntity(new StringEntity(soapData,"UTF-8"));
		    post.addHeader("Content-Type", "text/xml; charset=utf-8");
		    // UPnP requires the SOAPACTION value in double quotes as serviceType#actionName.
		    post.addHeader("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"");

		    HttpResponse response = httpClient.execute(post);
		    String soapResponse = EntityUtils.toString(response.getEntity());

		}catch (Exception e){
			e.printStackTrace();
		}
		
	    final String artloc = track1.get(14);
	    	    		
	    activity.runOnUiThread(new NoOpRunnable(this));

    
	    // Play and the art load start only after the request returns or fails, so Play always
	    // follows SetAVTransportURI.
	    PlayCommandTask playTask = new PlayCommandTask(activity);
	    playTask.execute("Play");

		DlnaArtLoader artTask = new DlnaArtLoader(activity);
		artTask.execute(track1.get(14));
		
	  	return queuePositionId+"";    
	        
	  }


	  protected void onUriSet(String result) {
		   super.onPostExecute(result);
		   // result is the index string returned above, so parsing it succeeds.
		   activity.showQueuePosition(Integer.parseInt(result));
	  }
	  
	  @Override
	  protected String doInBackground(String... params) {
	    return setTransportUri(params);
	  }

	  @Override
	  protected void onPostExecute(String result) {
	    onUriSet(result);
	  }

	  
	

	/**
	 * A stored text, with & as it is and brackets as &lt; and &gt; (as DlnaBrowseTask leaves
	 * it), escaped for the DIDL-Lite text and again for the SOAP text that carries it.
	 */
	static String metaText(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&", "&amp;amp;").replace("<", "&amp;lt;")
				.replace(">", "&amp;gt;").replace("'", "&apos;");
	}

	/** A stored res: its URL's & escaped twice as in metaText, its brackets once, as tags. */
	static String resText(String res) {
		return res.replace("&lt;", "<").replace("&gt;", ">").replace("&", "&amp;amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
