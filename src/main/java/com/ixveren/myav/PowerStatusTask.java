/*
 * Checks whether a device is powered on by sending an HTTP GET. Status 200 counts as on, and any
 * other status or I/O failure counts as off. checkPower stores the result in
 * deviceSettings[index][19]. When column 22 does not already hold that string, column 22 is
 * updated and the UI is redrawn: the power button if this is the current device, and the input
 * buttons that belong to the device. Each call builds its own client and shuts it down after the
 * request.
 */
package com.ixveren.myav;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PowerStatusTask extends AsyncTask<String, Object, String> {
	final MyAV activity;

	public PowerStatusTask(MyAV mActivity) {
		activity = mActivity;
	}

	/**
	 * Args are a timeout in ms used for both connect and read, a device index, and an optional
	 * URL. The URL replaces deviceSettings[index][25] when it starts with "http". Returns "PWON", "PWOFF"
	 * or null.
	 */
	protected String checkPower(String... args) {
		int timeout = Integer.parseInt(args[0]);
		int currIndex=Integer.parseInt(args[1]);
		// Column 25 supplies the URL polled by default.
		String urlCheck = MyAV.deviceSettings[currIndex][25];
		if (args[2] != null && args[2].startsWith("http")) {
			urlCheck = args[2];
		}		
		String checkResult = null;
		
		HttpParams basicparams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicparams,timeout);
		HttpConnectionParams.setSoTimeout(basicparams,timeout); 
		HttpClient httpclient = new DefaultHttpClient(basicparams);
		
		URI powerCheck = null;
		try {		
			powerCheck = new URI(urlCheck);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		if (powerCheck != null) {
			HttpGet httpget = new HttpGet(powerCheck);
			
			httpget.addHeader("User-Agent", "MyAV : SKY_skyplus");
			httpget.addHeader("Accept-Encoding", "gzip");
			httpget.setParams(basicparams); 
			if (httpget != null) {
				String url = httpget.getURI().toString();
				if (url != null && url.length() > 5) {
					// Any answer with status 200 means the device is powered on
					try {
						HttpResponse response = null;
						// A ClientProtocolException leaves checkResult null, so the method returns
						// null and no settings or icons change. Other I/O errors, timeouts
						// included, and the non-200 path give PWOFF.
						response = httpclient.execute(httpget);
						StatusLine status = response.getStatusLine();
						int statusCode = status.getStatusCode();
						if (statusCode != 200) {
							HttpEntity entity = response.getEntity();
							// a reply such as 204 has no body to close
							if (entity != null) entity.getContent().close();
							throw new IOException(status.getReasonPhrase());
						}else if(statusCode == 200){
							checkResult="PWON";
						} 
					} catch (ClientProtocolException e) {
					} catch (IOException e) {
						checkResult="PWOFF";
					}
					// The client's connection is released after each check.
					httpclient.getConnectionManager().shutdown();
					if (checkResult != null) {
						if (!checkResult.equals("PWOFF")) {
							MyAV.deviceSettings[currIndex][19] = "PWON";
							checkResult = "PWON";
						} else {
							MyAV.deviceSettings[currIndex][19] = checkResult;
						}
						if (MyAV.deviceSettings[currIndex][19] != MyAV.deviceSettings[currIndex][22]) {
							MyAV.deviceSettings[currIndex][22] = MyAV.deviceSettings[currIndex][19];

							// Redraws only when this is the current device and the view with id
							// powerIds[0] is on screen.
							if (currIndex == MyAV.currentDevice && activity.findViewById(activity.powerIds[0]) != null) {
								if (MyAV.deviceSettings[MyAV.currentDevice][19].contains("PWON") && activity.findViewById(activity.powerIds[0]) != null) {
									new ImageTileTask(activity).execute(
													activity.powerIds[0] + "",
													"images/power_on.png",
													"0.10", null, "true",
													"PWOFF");

								} else {
									new ImageTileTask(activity).execute(
													activity.powerIds[0] + "",
													"images/power_off.png",
													"0.10", null, "true",
													"PWON");

								}

							}

							// Input buttons are repainted only for a device that is not the active
							// input, and index 999 is excluded too. Columns of inputTable are
							// scanned up to 35 or the first null in row 1. A column belongs to
							// this device when row 6 parses to its index, and row 3 is passed to
							// ImageTileTask as the first argument, the way the power button id is
							// above. The selected input gets the inputs_ image and the others the
							// input_ image.
							if (currIndex != MyAV.activeInput
									&& currIndex != 999) {
								int bindex = 0;
								while (bindex < 35
										&& MyAV.inputTable[1][bindex] != null) { 
									if (MyAV.inputTable[6][bindex] != null
											&& (Integer
													.parseInt(MyAV.inputTable[6][bindex]) == currIndex)
											&& MyAV.inputTable[3][bindex] != null) {
										if (checkResult.equals("PWON")) {
											if (MyAV.currentInput == bindex){
												new ImageTileTask(activity)
														.execute(
																MyAV.inputTable[3][bindex],
																"images/btn_inputs_on.png",
																"0.06",
																activity.inputAspect
																		+ "",
																"", null);
											} else
												new ImageTileTask(activity)
														.execute(
																MyAV.inputTable[3][bindex],
																"images/btn_input_on.png",
																"0.06",
																activity.inputAspect
																		+ "",
																"", null);
										}
										if (checkResult.equals("PWOFF")) {
											if (MyAV.currentInput == bindex){
												new ImageTileTask(activity)
														.execute(
																MyAV.inputTable[3][bindex],
																"images/btn_inputs_off.png",
																"0.06",
																activity.inputAspect
																		+ "",
																"", null);
											} else
												new ImageTileTask(activity)
														.execute(
																MyAV.inputTable[3][bindex],
																"images/btn_input_off.png",
																"0.06",
																activity.inputAspect
																		+ "",
																"", null);
										}
									}
									bindex++;
								}
							}
						}
					}

				}

			}

		}
		return checkResult;

	}

	@Override
	protected String doInBackground(String... params) {
		return checkPower(params);
	}

}
