/*
 * Downloads an image from the URL passed to execute, scales it to 59% of the screen height while
 * keeping its shape, and hands the result to the activity's setAlbumArt on the UI thread.
 * doInBackground runs loadArt off the UI thread, and onPostExecute runs showArt. As a side effect,
 * the image's aspect ratio is left in MyAV.artAspectRatio.
 */
package com.ixveren.myav;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DlnaArtLoader extends AsyncTask<String, Void, Drawable> {

	final MyAV activity;
	
	public DlnaArtLoader(MyAV activity){
		  this.activity = activity;
	  }
	
	/**
	 * Any failure (a bad URL, no connection, or data that cannot be decoded) ends in the outer
	 * catch, so the result is null and setAlbumArt receives null.
	 */
	protected Drawable loadArt(String... params) {

		BitmapDrawable d = null;
		
			System.out.println("LOADING ART"+params[0]);
			try {
				
			    URL url = null;
			    try {
				    url = new URL(params[0]);
			    } catch (MalformedURLException e1) {
				e1.printStackTrace();
			    }	 
	 
				URLConnection connection = null;
				try {
					
					connection = url.openConnection();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				InputStream is = null;
				try {
					is = connection.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Bitmap artBitmap = BitmapFactory.decodeStream(is);
			    artBitmap.setDensity(Bitmap.DENSITY_NONE);
			    
			    MyAV.artAspectRatio = (double) artBitmap.getWidth() / (double) artBitmap.getHeight();
			    
			    // Example: a screenHeight of 1000 and a 600x400 image give a ratio of 1.5, so the
			    // art is scaled to 885x590.
			    int artHeight = (int) (MyAV.screenHeight * 0.59);
			    int artWidth =  (int) (MyAV.screenHeight * 0.59 * MyAV.artAspectRatio);
			    
			    Bitmap resizedArtBitmap = Bitmap.createScaledBitmap(artBitmap, artWidth, artHeight, true);
			    
			    d = new BitmapDrawable(activity.getApplicationContext().getResources(), resizedArtBitmap);
			} catch (Exception e) {
			}
			return d;
		    }
	
	   protected void showArt(Drawable result) {
	    super.onPostExecute(result);
	    activity.setAlbumArt(result);	    
	   }

	   protected Drawable doInBackground(String... params) {
	    return loadArt(params);
	   }
	 
	   protected void onPostExecute(Drawable result) {
	    showArt(result);
	   }
	
	
}
