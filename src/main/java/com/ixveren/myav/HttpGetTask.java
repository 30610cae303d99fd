package com.ixveren.myav;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpGetTask extends AsyncTask<String, Void, String> {
	
	protected String performHttpGet(String... params) {
		String responseStr = null;
		
		String urlStr = params[0];
		String headerStr = params[2];
		int timeOut = 800;
        
		if (params.length > 3){
			String timeOutStr = params[3];
			if (timeOutStr != null && timeOutStr.length() > 0)
				timeOut = Integer.parseInt(timeOutStr);
		}
		// Set the connection and socket timeouts in milliseconds
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
		HttpConnectionParams.setSoTimeout(httpParams, timeOut);
		HttpClient client = new DefaultHttpClient(httpParams);

		URI uri;
		try {
			uri = new URI(urlStr);
		} catch (URISyntaxException e) { 
			
			e.printStackTrace();
			uri = null;
		}

		if (null != uri) {
			HttpGet httpGet = new HttpGet(uri);
			httpGet.setParams(httpParams);

			// Optional headers: name,@value pairs separated by %@
if (headerStr != null && headerStr.length()>1 && !headerStr.startsWith("NOHEADERS")){
				
				if (headerStr.contains("%@")){

				String[] subStrings = headerStr.split("%@");
				for (String eachString: subStrings){
					String[] headerNameValue = eachString.split(",@");
		    		httpGet.addHeader(headerNameValue[0], headerNameValue[1]);
				}
				}
				else{
				String[] headerNameValue = headerStr.split(",@");
	    		httpGet.addHeader(headerNameValue[0], headerNameValue[1]);
				}
}
				HttpResponse response = null;
				try {
					response = client.execute(httpGet);
					if (null != response) {
						StatusLine statusLine = response.getStatusLine();
						if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							response.getEntity().writeTo(out);

							responseStr = out.toString();
							out.close();
							
							
						} else {
							// Closes the connection; a reply such as 204 has no body to close.
							if (response.getEntity() != null) response.getEntity().getContent().close();
							throw new IOException(statusLine.getReasonPhrase());
						}
					}

				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}
				
				if (null != responseStr && params[1].length() != 0 && AppState.channelBuffers[Integer.parseInt(params[1])] != null) {
		        	AppState.channelBuffers[Integer.parseInt(params[1])].append(responseStr);
		        }
		} 

		return responseStr;

	}

	@Override
	protected String doInBackground(String... params) {
		return performHttpGet(params);
	}
	
	
}
