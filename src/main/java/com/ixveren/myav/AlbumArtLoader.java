/*
 * Downloads one album-art image after a delay, scales it to the screen and sets it as the
 * background of view 50105, or shows a placeholder when nothing decoded. The background step
 * fetches and sizes the image and stores its aspect ratio in the shared MyAV.artAspectRatio;
 * onPostExecute applies it on the UI thread. A failed load starts a new loader with a higher retry
 * count, while the failed one still shows the placeholder.
 */
package com.ixveren.myav;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixveren.myav_pioneer_trial.R;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AlbumArtLoader extends AsyncTask<String, Void, Drawable> {

	final MyAV app;
	boolean loaded=false,failed=false;
	int zoneIndex, retryCount=0, delayMs, pollMs;
	String artUrl="";
	
	public AlbumArtLoader(MyAV app)
	{
		this.app=app;
	}
	
	@Override
	protected Drawable doInBackground(String... params) {
		return loadAlbumArt(params);
	}

	@Override
	protected void onPostExecute(Drawable result) {
		applyArt(result);
	}
	
	protected Drawable loadAlbumArt(String... params)
	{
		BitmapDrawable result=null;
		// Params are zone index, retry count, image URL, delay in ms, a poll interval and the
		// calling task's name; the numeric ones must parse as integers.
		zoneIndex=Integer.parseInt(params[0]);
		retryCount=Integer.parseInt(params[1]);
		artUrl=params[2];
		delayMs=Integer.parseInt(params[3]);
		pollMs=Integer.parseInt(params[4]);
		String callingTask=params[5];
		
		//wait the specified number of milliseconds
		//before trying to load the album art file
		try {
			// An interrupted sleep is only logged and the download still goes ahead.
			Thread.sleep(delayMs);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		     
		Bitmap albumArt = null;
			
		// Any protocol, I/O or URI error is only logged and leaves albumArt null, which the retry
		// check below acts on.
		try {
			HttpGet getRequest = new HttpGet();
			getRequest.setURI(new URI(artUrl));
				HttpResponse getResponse = new DefaultHttpClient().execute(getRequest);
				HttpEntity getResponseEntity = getResponse.getEntity();
				albumArt =  BitmapFactory.decodeStream(new BufferedHttpEntity(getResponseEntity).getContent());
				
				getRequest.abort();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		if(albumArt != null){
			MyAV.artAspectRatio=(double)albumArt.getWidth()/albumArt.getHeight();
			
			// Height is 59% of screen width and width follows the aspect ratio, so on a 1000 px
			// wide screen a 500x500 image becomes 590x590; art wider than 1.2:1 is sized from 24%
			// of screen height, so 800x400 on a 1600 px tall screen becomes 768x384.
			int targetH=(int)(MyAV.screenWidth * 0.59);
			int targetW=(int)(MyAV.screenWidth * 0.59 * MyAV.artAspectRatio);
			if(MyAV.artAspectRatio > 1.2){
				targetH=(int)(MyAV.screenHeight * 0.24);
				targetW=(int)(MyAV.screenHeight * 0.24 * MyAV.artAspectRatio);
			}
			
			Bitmap scaledArt = Bitmap.createScaledBitmap(albumArt, targetW, targetH, true);
			result=new BitmapDrawable(app.getApplicationContext().getResources(), scaledArt);
		}
			
		// Starting from 0, the chain makes at most three retries, four attempts in all, each
		// sleeping the delay again, and none while screenMode is 2.
		if(result==null&&retryCount<3&&MyAV.screenMode!=2){
			retryCount++;
			new AlbumArtLoader(app).execute(""+zoneIndex, ""+retryCount, artUrl, ""+delayMs, ""+pollMs,callingTask);
		}
		return result;		
	}
	
	protected void applyArt(Drawable result)
	{
  		super.onPostExecute(result);
  		ImageView albumArtView=(ImageView) app.findViewById(50105);
	  
	  	if(albumArtView!=null){
	  		if (result == null) albumArtView.setBackgroundResource(R.drawable.no_album_art);
	  		else {
	  			albumArtView.setBackgroundDrawable(result);
	  		}
	  	}
	}

}
