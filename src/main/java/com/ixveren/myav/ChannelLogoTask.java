/*
 * Downloads a logo for each channel row still marked scaled='0', resizes it to a tile size derived
 * from the screen, writes it as a PNG under MyAV.dataPath and marks the row scaled. Rows whose
 * logo is an http URL are apps: they get a file name built from the app name and may be
 * letterboxed to keep their aspect. While the loop runs, one foreground notification shows the
 * progress, and the RESIZELOGOS preference stays 1 unless every reached row succeeds. At the end
 * the service is stopped and AppState.logoDownloadActive is cleared, whatever the outcome.
 */
package com.ixveren.myav;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.ixveren.myav_pioneer_trial.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

// Runnable used by the service that downloads and resizes channel logos in the background
class ChannelLogoTask implements Runnable {
	/**
	 * Supplies the context, preferences, resources and notification field, and is stopped once the
	 * run ends.
	 */
	final ResizeChanService	 service;
	final int product;
	/**
	 * prod is the row in MyAV.deviceSettings whose address (column 3) replaces <controlip> in app logo
	 * URLs.
	 */
	ChannelLogoTask (ResizeChanService resizeChanService, int prod) {
		service=resizeChanService;
		product=prod;
	}	
	@Override
	public void run() {
		MyAV.resizeLogos=1;
		// flag the resize in the preferences until it finishes without errors
		final SharedPreferences settings = service.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("RESIZELOGOS", MyAV.resizeLogos);
		prefEditor.commit();
		Boolean errorhappened= false;
		int numberofchannels=0;
		try {
			MyAV.imageErrorCount=0;//reset image error count
			// Rows already set to scaled='1' by an earlier run are left out by this query, so a
			// later run retries only the rows that failed.
			final  ChannelDatabaseHelper myDbHelper =	new ChannelDatabaseHelper( service.getBaseContext(),"user_channels",null,1);
			final SQLiteDatabase db = myDbHelper.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT logo,type,_id,name FROM channels WHERE  scaled='0'", null);

			numberofchannels=	c.getCount();	

			if (numberofchannels>0){	

				if (c != null ) {

					int w;
					int h;

					// Tile height is 18% of the screen height in landscape and 17% of the width
					// otherwise, and the width is 4/3 of the height. For example, 1920x1080 gives
					// h=(int)194.4=194, w=(int)258.67=258 and idealasp=258/194≈1.33.
					if  (MyAV.screenWidth>MyAV.screenHeight){//landscape
						h=(int) (MyAV.screenHeight*.18);
					}else{
						h=(int) (MyAV.screenWidth*.17);

					}
					w=(int)(h*1.3333333333333333);
					double idealasp=(double)w/h;
					service.getApplicationContext().getAssets();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inDensity = 1; 
					opts.inTargetDensity = 1;

					System.out.println("chid=channel count=="+numberofchannels);
					// Flips on every notified row, so the small icon alternates between the
					// country icon and the app icon.
					boolean countryIconShown=false;
					for (int  i=0;i<numberofchannels;++i) {
						boolean scalefail=false;
						c.moveToPosition(i);
						String logo = c.getString(0);
						boolean isapp=false;
						String appname=c.getString(3);
						String logosql="";
						String url;


						// The <controlip> placeholder in an app URL becomes the device address.
						// The file name comes from the app name, lowercased with spaces, '+',
						// ".jpg", ".gif", quotes and slashes removed, so "BBC iPlayer" becomes
						// "bbciplayer"; logosql then carries that name into the row update.
						if (logo != null && logo.startsWith("http://")){//app data
							url=logo.replace("<controlip>", MyAV.deviceSettings[product][3]);
							logo=appname.toLowerCase(Locale.US).replace(" ","");
							logo=logo.replace("+","");
							logo=logo.replace(".jpg","");
							logo=logo.replace(".gif","");
							logo=logo.replace("'","");
							logo=logo.replace("/","");

							logosql=", logo='"+logo+"'";
							isapp=true;
						}else{
							// For channel rows the logo value is a bare name, used both in the
							// download URL and as the file name.
							url=logo;
						}
						// Each reached row sets errorhappened and a successful write gives back
						// the value before the row, so one failed row keeps the flag set.
						boolean earliererror=errorhappened;
						errorhappened=true;
						int rowId=c.getInt(2);
						if (url!=null){
							// Notification.Builder.build needs API 16, hence the >15 check. The
							// percent is i/n*100, so row 5 of 20 shows 25%.
							if (MyAV.apiLevel>15){
								float percent=(float) i/(float) numberofchannels*100.0F;
								int logo_drawable = 0;
								String chancountry="country_"+MyAV.countryCode.toLowerCase(Locale.US);
								// getIdentifier returns 0 when no country_<code> drawable exists,
								// and the app icon is used instead.
								logo_drawable = service.getResources().getIdentifier(chancountry, "drawable", service.getPackageName());
								if(logo_drawable==0){
									logo_drawable=R.drawable.myav_logo_noti;
								}

								// alternate between the country icon and the app icon
								if (countryIconShown==false){
									countryIconShown=true;
								}else{
									countryIconShown=false;
									logo_drawable=R.drawable.myav_logo_noti;
								}

								service.notification  = new Notification.Builder(service)
								.setContentTitle("Downloading "+appname)
								.setContentText("Downloading channel Logos"+" for "+MyAV.countryCode+" "+(int)(percent)+"%")
								.setSmallIcon(logo_drawable).setProgress(100, (int)(percent), false).build();
								// Reusing id 1338 replaces the previous progress notification
								// instead of adding a new one.
								service.startForeground(1338, service.notification );
							}

							String downloadUrl = "http://channel-logos.example/app/chan/"+url+".png";

							// For apps the key is the lowercased name without '+', '_' or spaces,
							// and the app's own URL is the default. The checks run in order and
							// each match overwrites downloadUrl, so the last matching key wins.
							if (isapp==true){
								String appKey=appname.toLowerCase(Locale.US);
								appKey=appKey.replace("+","");
								appKey=appKey.replace("_","");
								appKey=appKey.replace(" ","");
								if(appKey.contains("youtube")){
									downloadUrl= "http://channel-logos.example/app/chan/app_youtube.png";

								}else{
									downloadUrl= url;
								}
								if(appKey.contains("iplayer")){
									downloadUrl= "http://channel-logos.example/app/chan/app_bbc_iplayer.png";
								}
								if(appKey.contains("netflix")){
									downloadUrl= "http://channel-logos.example/app/chan/app_netflix.png";
								}
								if(appKey.contains("spotify")){
									downloadUrl= "http://channel-logos.example/app/chan/app_spotify.png";
								}
								if(appKey.contains("bbcsport")){
									downloadUrl= "http://channel-logos.example/app/chan/app_bbc_sport.png";
								}
								if(appKey.contains("nowtv")){
									downloadUrl= "http://channel-logos.example/app/chan/app_now_tv.png";
								}
								if(appKey.contains("demand5")){
									downloadUrl= "http://channel-logos.example/app/chan/app_demand_five.png";
								}
								if(appKey.contains("demandfive")){
									downloadUrl= "http://channel-logos.example/app/chan/app_demand_five.png";
								}
								if(appKey.contains("lovefilm") || appKey.contains("amazoninstantvideo") ){
									downloadUrl= "http://channel-logos.example/app/chan/app_amazon_instant_video.png";
								}
							}


							// The host part is rewritten through MyAV.host before any request is
							// made.
							downloadUrl=downloadUrl.replace("channel-logos.example", MyAV.host("channel-logos.example"));
							// A URL with neither .png nor .jpg is skipped; errorhappened stays
							// true from the row start, and the row is not marked scaled.
							if (downloadUrl != null && (downloadUrl.contains(".png") || downloadUrl.contains(".jpg"))) {//only png and jpg logos

								final File outputFile;

								// App logos go into an applogos subfolder, and logosql is rebuilt
								// so the stored logo column includes it, e.g.
								// channellogos/applogos/bbciplayer.png.
								if (isapp==true){
									logo="applogos/"+logo;
									logosql=", logo='"+logo+"'";
									outputFile = new File(MyAV.dataPath+"channellogos/"+logo+".png");
								}else{
									outputFile = new File(MyAV.dataPath+"channellogos/"+logo+".png");
								}

								// The check runs before any file is created. A name whose
								// canonical path falls outside channellogos skips the row, which
								// keeps errorhappened true and leaves the row unmarked.
								if (!isInsideFolder(new File(MyAV.dataPath+"channellogos/"), outputFile)) {
									System.out.println("error path on :"+url );
									errorhappened=true;
									continue;
								}
	
								FileOutputStream fos2 = new FileOutputStream(outputFile);							 

								final BasicHttpParams httpParameters = new BasicHttpParams();
								// Set the timeout in milliseconds until a connection is established.
								int connectTimeout = 1000;
								HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
								// Set the default socket timeout (SO_TIMEOUT)
								// in milliseconds which is the timeout for waiting for data.
								int socketTimeout = 1000;
								HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
							
								HttpClient httpclient = new DefaultHttpClient(httpParameters);
								String statusLine="";
								InputStream inputStream=null;
								try {
								HttpResponse img =httpclient.execute(new HttpGet(downloadUrl));
								final	HttpEntity entity = img.getEntity();
								 // BufferedHttpEntity reads the whole body into memory, so the
								 // stream can be decoded after the request returns.
								 final BufferedHttpEntity buf = new BufferedHttpEntity(entity);							 
							 		    inputStream = buf.getContent();
							 		   									 
								// statusLine stays "" when one of the two exceptions below is caught,
								// which then fails the status check. Other IOExceptions reach the
								// outer catch and end the loop for all remaining rows.
								statusLine=img.getStatusLine().toString();

			
								}	 catch (ClientProtocolException e) {
									System.out.println("error1 on :"+url );							
									errorhappened=true;
									scalefail=true;	 
									e.printStackTrace();
								} catch (SocketTimeoutException e) {
									System.out.println("error timeout :"+url );			
									errorhappened=true;
									scalefail=true;	 
									e.printStackTrace();
								}

								if (statusLine==null){
								
									scalefail=true;
									errorhappened=true;								
								}
								
								// Only the exact text "HTTP/1.1 200 OK" passes, so for example
								// "HTTP/1.0 200 OK" also fails the row.
								if (statusLine!=null && !statusLine.equals("HTTP/1.1 200 OK")) {
									scalefail=true;
									errorhappened=true;
									
								}
								Bitmap bm=null;						
								if (scalefail==false){
									// decodeStream returns null when the bytes are not a decodable
									// image, which the null check below then handles.
									bm = BitmapFactory.decodeStream(inputStream);
									inputStream.close();
								}
								
								// Reached both on a decode failure and after any earlier failure,
								// because bm stays null when decoding is skipped; either way the
								// output stream is closed here.
								if (bm==null){
									errorhappened=true;
									scalefail=true;
									System.out.println("error3 on :"+url );			
								    fos2.close();
								    
								}
		
								if (scalefail==true){
									errorhappened=true;
								}else{		
									int hh=bm.getHeight();
									int ww=bm.getWidth();
									double curasp=(double)ww/hh;
									// we set its density to 0 to prevent it being scaled later on in the canvas routines
									bm.setDensity(0);
									Bitmap bmp;

									// Only app logos whose aspect differs are letterboxed; channel
									// logos are stretched to w×h. With w=258 and h=194, a 400x400
									// logo (aspect 1.0) scales to 194x194 with
									// left=(258-194)/2=32, and an 800x200 logo scales to 258x64
									// with top=(194-64)/2=65.
									if (idealasp!=curasp  && (isapp==true )){

										int top=0;
										int left=0;
										Bitmap scaled;
										if (curasp<idealasp){//narrower than ideal: scale to the height and centre horizontally
											int rawwidth=(int)(h*curasp);
											scaled=Bitmap.createScaledBitmap(bm, rawwidth, h, true);
											 left=(w-rawwidth)/2;
										}else{//wider than ideal: scale to the width and centre vertically
											int rawheight=(int)((hh/(double)(ww))*w);
											scaled=Bitmap.createScaledBitmap(bm, w, rawheight, true);
											 top=(h-rawheight)/2;
										}		

										Bitmap newBitmap= Bitmap.createBitmap(w, h,scaled.getConfig());
										Canvas canvas = new Canvas(newBitmap);
										// fill the background with a colour sampled from the logo
										canvas.drawColor(scaled.getPixel(15,scaled.getHeight()/4));
									    canvas.drawBitmap(scaled, left, top, null);
									    bmp= Bitmap.createScaledBitmap(newBitmap, w, h, true);		

									}else{//normal scale

										bmp = Bitmap.createScaledBitmap(bm, w, h, true);								
									}
									// PNG is lossless, so the quality value of 100 has no effect
									// on the output.
									bmp.compress(Bitmap.CompressFormat.PNG, 100, fos2);
									fos2.close();
									// Restoring the value saved at the row start undoes this row's
									// flag, leaving only failures from earlier rows.
									errorhappened=earliererror;
									if (scalefail==false){
										// Marking the row scaled, together with the new logo path
										// for apps, keeps it out of the query on later runs.
										myDbHelper.getWritableDatabase().execSQL("UPDATE channels SET scaled = '1'" + logosql + " WHERE _id=" + rowId);
									}
								}
							}
						}
					}
					c.close();
					myDbHelper.close();						
				}
			}
			c.close();
			myDbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The final notification replaces the progress one at 100%, with minimum priority,
		// auto-cancel, and not ongoing.
		if (MyAV.apiLevel>15){

			service.notification  = new Notification.Builder(service)
			.setContentTitle("Finished ")
			.setContentText("Downloaded channel Logos"+" for "+MyAV.countryCode+" 100%")
			.setSmallIcon(R.drawable.myav_logo_noti).setProgress(100, 100, false)
			.setPriority(	Notification.PRIORITY_MIN)
			.setAutoCancel( true )
			.setOngoing( false)
			.build();
			service.startForeground(1338, service.notification );
		}                       


		System.out.println("chid=errorhappened"+errorhappened);
		if (errorhappened==false){//only unflag if no errors
			System.out.println("chid=SETTING PREFR");
			MyAV.resizeLogos=0;
			final SharedPreferences settings1 = service.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			final SharedPreferences.Editor prefEditor1 = settings1.edit();
			prefEditor1.putInt("RESIZELOGOS", MyAV.resizeLogos);
			// MyAV.logosResized is set only on this error-free path.
			MyAV.logosResized=1;
			prefEditor1.commit();
		}
		MyAV.resizedProduct=product;
		service.stopSelf();

		// stopForeground(true) also removes the notification built just above.
		service.stopForeground(true);
		AppState.logoDownloadActive = false;
	}

	/**
	 * getCanonicalPath resolves ".." segments and links first. The added separator stops a sibling
	 * such as channellogos2 from matching the channellogos prefix. An IOException reaches the
	 * outer catch in run.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
	}
}
