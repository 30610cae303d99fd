/*
 * Reads the artist, album and track fields of the zone's status in the background and shows them
 * joined on one line in text view 50104.
 */
package com.ixveren.myav;

import android.os.AsyncTask;
import android.widget.TextView;

import java.io.IOException;

public class TrackInfoLoader extends AsyncTask<String, Void, String>{

	final MyAV app;
	
	public TrackInfoLoader(MyAV app)
	{
		this.app=app;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return loadTrackTitle(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showTrackTitle(result);
	}

	/**
	 * Builds "artist - album - track" from three status fields. Each pattern takes the text after
	 * the last occurrence of its tag, up to the next ';'. A missing field becomes an empty string.
	 */
	protected String loadTrackTitle(String... params)
	{
		String result="";
		int zoneIndex=Integer.parseInt(params[0]);
		
		String artistName=null;
		// Each read error is only printed, so one failed field does not stop the others.
		try {
			artistName = app.readStatusValue("(?<=NAT)(?!.*NAT)(.*?(?=;))", zoneIndex,"", 0, 9999);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String trackName=null;
		try {
			trackName = app.readStatusValue("(?<=NTI)(?!.*NTI)(.*?(?=;))", zoneIndex,"", 0, 9999);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String albumName=null;
		try {
			albumName = app.readStatusValue("(?<=NAL)(?!.*NAL)(.*?(?=;))", zoneIndex,"", 0, 9999);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(artistName==null)artistName="";
		if(albumName==null)albumName="";
		if(trackName==null)trackName="";
	    
	    String trackTitle=artistName+" - "+albumName+" - "+trackName;
	    // The separators alone never form three hyphens, so this only alters field text; three
	    // empty fields give " -  - ".
	    trackTitle=trackTitle.replace("---", "");
	    result=trackTitle;
	    
		return result;
	}
	
	protected void showTrackTitle(String result)
	{
		super.onPostExecute(result);
  		TextView textView=(TextView) app.findViewById(50104);
	  	if(textView!=null&&result!=null)textView.setText(result);
	}
}
