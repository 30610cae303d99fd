/*
 * POSTs a string body to a URL with optional headers and returns the response body with the
 * response headers appended. params are the URL, the body, the header string and a timeout in
 * milliseconds. postCommand does all the work in the background, and the task has no UI-thread
 * step.
 */
package com.ixveren.myav;

import android.os.AsyncTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpPostTask extends AsyncTask<String, String, String> {
	final MyAV av;
	public HttpPostTask(MyAV av) {
		this.av = av;
	}

	protected String postCommand(String... params) {
		String url = params[0];
		String xmlData = params[1];
		String headers = params[2];
		// The same timeout bounds both connecting and each socket read.
		int timeout = Integer.parseInt(params[3]);
		String returnValue = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeout);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			
			HttpPost httppost = new HttpPost(url);
			StringEntity se;
			se = new StringEntity(xmlData,HTTP.UTF_8);
			httppost.setEntity(se);
			
			// headers are "name,@value" pairs separated by "%@"
			if(headers!=null && headers.length()>1){
				if(headers.contains("%@")){
					// Example: "Content-Type,@text/xml%@User-Agent,@X" adds Content-Type text/xml
					// and User-Agent X; an entry with no ",@" throws, which the catch turns into a
					// null result.
					String headerEntriesSeparated[] = headers.split("%@");
					for(String entry:headerEntriesSeparated){
					String headerPartsSeparated[] = entry.split(",@");
					httppost.addHeader(headerPartsSeparated[0],headerPartsSeparated[1]);
					}
				} else {
					String headerPartsSeparated[] = headers.split(",@");
					httppost.addHeader(headerPartsSeparated[0],headerPartsSeparated[1]);
				}
			} 
			
			HttpResponse response = httpclient.execute(httppost);
			returnValue = EntityUtils.toString(response.getEntity());
			Header[] headerData = response.getAllHeaders();
		
			// Each response header is appended as "%@" plus its toString form, so the result
			// splits on "%@" into the body followed by one entry per header.
			if(returnValue!=null){
				for(int a=0;a<headerData.length;a++){
					returnValue+="%@"+headerData[a].toString();
				}
			}
			
			
		} catch (Exception e) {
			// Any failure before the body is read leaves the result null.
			e.printStackTrace();
		}
		return returnValue;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return postCommand(params);
	}
}
