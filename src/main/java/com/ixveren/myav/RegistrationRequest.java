/*
 * AsyncTask that sends one POST from four string params: URL, body, header list and timeout in
 * milliseconds. It returns the response body with each response header appended after "%@", or
 * null when the request fails before the body is read.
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
import org.apache.http.util.EntityUtils;

public class RegistrationRequest extends AsyncTask {
	final DeviceRegistrar registrar;

	public RegistrationRequest(DeviceRegistrar deviceRegistrar) {
		registrar=deviceRegistrar;
	}

	protected String postRequest(String... params) {
		String response = null;
		String url = params[0];//link
		String body= params[1];//data
		String headerList= params[2];//headr
		// The timeout is parsed outside the try block, so a non-numeric value throws out of
		// doInBackground. The same value sets both the connect and read timeouts.
		int timeout = Integer.parseInt(params[3]);//timeout
		try {
			final BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);
			HttpClient  httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(url);
			StringEntity   tmp = new StringEntity(body,"UTF-8");	
			httppost.setEntity(tmp);

			// For example, "content-type,@application/json%@Connection,@Keep-Alive" adds two
			// headers. An item without ",@" makes pic[1] throw, which is caught below and returns
			// null.
			if (headerList!=null && headerList.length()>1){
				if (headerList.contains("%@")){//split the header list into items
					String[] pici;	
					pici=headerList.split("%@");
					String[] pic;
					int n = 0;
					while(n<pici.length) {
						pic=pici[n].split(",@");
						httppost.addHeader(pic[0],pic[1]);
						n++;
					}
				}else{//single header
					String[]pic=headerList.split(",@");
					httppost.addHeader(pic[0],pic[1]);
				}
			}
			
			
			HttpResponse httpResponse = httpclient.execute(httppost);
			response = EntityUtils.toString(httpResponse.getEntity());
			Header[] headers = httpResponse.getAllHeaders();//get cookies
			// Header.toString gives "Name: value", so a body "{...}" becomes "{...}%@Set-Cookie:
			// auth=...; Path=/", which callers search with regexes.
			if (response!=null){
				for (int i = 0; i < headers.length; i++) {
					response=response+"%@"+headers[i].toString();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}



	@Override
	protected Object doInBackground(Object[] params) {
		return postRequest ((String[])params);
	}




}
