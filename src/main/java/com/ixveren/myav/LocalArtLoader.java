package com.ixveren.myav;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixveren.myav_pioneer_trial.R;

/**
 * Loads art from the image data the receiver sent (hex) and applies it to the same view, with the
 * same scaling rules as AlbumArtLoader.
 */
public class LocalArtLoader extends AsyncTask<String, Void, Drawable> {

	final MyAV app;
	int index;
	
	public LocalArtLoader(MyAV app)
	{
		this.app=app;
	}
	
	@Override
	protected Drawable doInBackground(String... params) {
		return loadLocalArt(params);
	}

	@Override
	protected void onPostExecute(Drawable result) {
		applyArt(result);
	}
	
	protected Drawable loadLocalArt(String... params){	
		BitmapDrawable result=null;
		// The params are the art's image data in hex, where null yields the placeholder, and an
		// index into AppState.channelBuffers.
		String artHex=params[0];
	    index=Integer.parseInt(params[1]);
	    
	    if(artHex!=null){
			Bitmap scaledArt;
			Bitmap artBitmap=app.loadBitmap(artHex);
			
			if(artBitmap!=null){
				MyAV.artAspectRatio=(double)artBitmap.getWidth()/artBitmap.getHeight();
				
				int targetH=(int)(MyAV.screenWidth * 0.59);
	  		    int targetW=(int)(MyAV.screenWidth * 0.59 * MyAV.artAspectRatio);
	  		    if(MyAV.artAspectRatio > 1.2){
	  			targetH=(int)(MyAV.screenHeight * 0.24);
	  			targetW=(int)(MyAV.screenHeight * 0.24 * MyAV.artAspectRatio);
	  		    }
				scaledArt = Bitmap.createScaledBitmap(artBitmap, targetW, targetH, true);
				result=new BitmapDrawable(app.getApplicationContext().getResources(), scaledArt);
		    }
		    
	    }
		return result;
	}
	
	protected void applyArt(Drawable result)
	{
  		super.onPostExecute(result);
	  	ImageView albumArtView=(ImageView) app.findViewById(50105);
	  	if(albumArtView!=null){
			if(result!=null) {
				albumArtView.setBackgroundDrawable(result);
			}else{
			albumArtView.setBackgroundResource(R.drawable.no_album_art);
			}
			// Drops the first 90% of that buffer's characters and keeps the tail. For example,
			// 1000 characters leaves the last 100. This runs only when the art view exists.
			AppState.channelBuffers[index].delete(0,(int)(AppState.channelBuffers[index].length()*0.9));
	  	}
	}

}
