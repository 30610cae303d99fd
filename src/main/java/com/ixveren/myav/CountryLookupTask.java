/*
 * Asks a web service for this install's country, posting the Android id as a form field with
 * two-second connect and read timeouts. The reply's two-letter CountryCode tag is the result. A
 * three-character Exp tag can end a trial build at once. Any failure is printed and yields null.
 */
package com.ixveren.myav;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CountryLookupTask extends AsyncTask<String, Void, String> {

	final MyAV app;
	
	public CountryLookupTask(MyAV app)
	{
		this.app=app;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return lookupCountry(params);
	}

	protected String lookupCountry(String... params)
	{	
		String result=null;
		
		List<NameValuePair> nvps = new ArrayList <NameValuePair>(2);
		nvps.add(new BasicNameValuePair("android_id", ""+MyAV.androidId));
		
		try{
			
		      	HttpParams http_params = new BasicHttpParams();
		    	// Set the timeout in milliseconds until a connection is established.
		    	int timeoutConnection = 2000;
		    	HttpConnectionParams.setConnectionTimeout(http_params, timeoutConnection);
		    	// Set the default socket timeout (SO_TIMEOUT) 
		    	// in milliseconds which is the timeout for waiting for data.
		    	int timeoutSocket = 2000;
		    	HttpConnectionParams.setSoTimeout(http_params, timeoutSocket);
		    	
		    			
		    	HttpClient httpclient = new DefaultHttpClient(http_params);
		    	HttpPost httppost = new HttpPost("http://" + MyAV.host("www.countryservice.example") + "/countrylook.asp");
		    	if (nvps != null) httppost.setEntity(new UrlEncodedFormEntity(nvps));

		    	HttpResponse response5 = httpclient.execute(httppost);
		    	
		    	String resstring=EntityUtils.toString(response5.getEntity());
		    	
		    	if(resstring!=null){		
		    		// Takes exactly three characters between the Exp tags, or null when the tags
		    		// are absent.
		    		String expiryDate=MyAV.findMatch("(?<=<Exp>)...(?=</Exp>)", resstring);
		    		System.out.println("resstring==="+resstring);
		    		// Expiry applies only when the tag reads EXP and the app name contains trial
		    		// but not test.
		    		if(expiryDate!=null&&MyAV.appName!=null&&MyAV.appName.contains("trial")&&!MyAV.appName.contains("test")&&expiryDate.equals("EXP")){
		    			MyAV.forceTrialExpiry=true;
		    			MyAV.trialState=999;
		    			
		    			// Install time 0 is also written to the UserInfo preferences and
		    			// committed, so the reset outlasts a restart.
		    			MyAV.installTime=0;
			    		SharedPreferences cp=app.getSharedPreferences("UserInfo", 0);
			    		SharedPreferences.Editor ed=cp.edit();						    		
			    		ed.putString("INSTALLTIME", "0");
			    		ed.commit();
		    			
		    			Message msg = new Message();
		    			TrialExpiryHandler tH = new TrialExpiryHandler();
		    			tH.setContext(app);
		    			tH.sendMessage(msg);
		    		}
		    		// Two characters between the CountryCode tags, read whether or not the trial
		    		// branch ran.
		    		result=MyAV.findMatch("(?<=<CountryCode>)..(?=</CountryCode>)",resstring);
		    	}
		    	
			}catch (Exception e){
				e.printStackTrace();		        	
			}
		
		return result;
	}
}
