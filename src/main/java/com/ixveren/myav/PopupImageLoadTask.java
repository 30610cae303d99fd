/*
 * Downloads an image over HTTP and, if the popup is still open, sets it as the background of a
 * layout inside the popup. downloadImage runs in doInBackground with a URL and the target view id
 * as a decimal string. applyImage runs on the UI thread with the drawable that downloadImage
 * returns.
 */
package com.ixveren.myav;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TableRow;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PopupImageLoadTask extends AsyncTask<String, Object, Drawable>{
	final MyAV activity;
	URL url = null;
	Drawable drawable;
	LinearLayout container;
	String viewId;
	    
	protected PopupImageLoadTask(MyAV mActivity) {
		activity = mActivity;
	}

	protected Drawable downloadImage(String... args) {
		 InputStream in= null; viewId=args[1];
    	 try {
			url = new URL(args[0]);	
    	 } catch (MalformedURLException e) {
			e.printStackTrace();
			// no image: applyImage leaves the view as it is
			return null;
		}
    	HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			// Only the connect phase is limited, to 450 ms; no read timeout is set.
			connection.setConnectTimeout(450);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
				in= connection.getInputStream();
		} catch (IOException e1) {
				e1.printStackTrace();
		}
		// decodeStream gives null for data it cannot decode. The BitmapDrawable then wraps no
		// bitmap but is still returned.
		Bitmap bm = BitmapFactory.decodeStream(in);
		connection.disconnect();
		if(in!=null)try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		drawable=new BitmapDrawable(activity.getApplicationContext().getResources(), bm);
		return drawable;
	}

	protected void applyImage(Drawable d) {
		super.onPostExecute(d);
		
		// Nothing happens if the popup was closed during the download. Otherwise the target is
		// searched for within the popup's content view and, once found, sized as a square of 10%
		// of the screen height, for example 192 x 192 px on a 1920 px screen.
		if(activity.popup!=null && activity.popup.isShowing()){
			container = (LinearLayout) activity.popup.getContentView().findViewById(Integer.parseInt(viewId));
			if(d!=null){
				 if(container!=null){
					 container.setBackgroundDrawable(d);
					 container.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeight* 0.1), (int) (MyAV.screenHeight* 0.1)));
					 	
				 }
	    	}	
		}
		
	
	}

	@Override
	protected Drawable doInBackground(String... params) {
		return downloadImage(params);
	}		
	
	@Override
    protected void onPostExecute(Drawable d) {
		applyImage(d);
    }
}
