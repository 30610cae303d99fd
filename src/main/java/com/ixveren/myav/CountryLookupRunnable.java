/*
 * After a fixed delay, builds a text report of every discovered device from MyAV's shared parallel
 * device lists and its extraDevices table. It then posts the report, with phone, app and network
 * details, to a lookup page through MyAV.httpPost. Once that call returns it starts a
 * CountryLookupTask for the owner. The owner is used only for that task; all other data comes from
 * static MyAV and AppState fields.
 */
package com.ixveren.myav;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
* Runnable for getting country of user
*/
class CountryLookupRunnable implements Runnable {
	final MyAV owner;
	final String suffix;
		CountryLookupRunnable(MyAV MyAV_this, String lastUploadLogAppend){
			owner = MyAV_this;

			suffix=lastUploadLogAppend;
		}
		@Override
		public void run() {
			
			// Builds whose appName contains "test" wait 22 seconds instead of 12. The report holds
			// only what discovery has added to the lists by the end of this wait.
			if(MyAV.appName != null && MyAV.appName.contains("test") == true){
			
		      	try {
					Thread.sleep(22000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			else{
						
		      	try {
					Thread.sleep(12000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			
			String addarr = "";
			
			// Each index names one device across all the parallel lists, so every list read here
			// must be at least as long as deviceUuids or get throws.
			int upnparrsize = MyAV.deviceUuids.size();
			for(int iiii = 0; iiii <upnparrsize; iiii++ ){
								
				String arrUUID = (String) MyAV.deviceUuids.get(iiii);
				// An index with a null UUID is left out of the report entirely.
				if(arrUUID != null){
					
					String arrTYPE  = (String) MyAV.deviceTypes.get(iiii);
					String arrContentdir  = (String) MyAV.deviceServiceUrls.get(iiii);
					String arrAudio  = (String) MyAV.deviceServiceUrls.get(iiii);
					String arrAudioChan = (String) MyAV.deviceMakes.get(iiii);
					String arrFname = (String) MyAV.deviceModels.get(iiii);
					String arrFriendlyname = (String) MyAV.deviceFriendlyNames.get(iiii);
					String arrMAC = (String) MyAV.deviceMacs.get(iiii);
					String arrIP = (String) MyAV.deviceIps.get(iiii);
					String arrModnum = (String) MyAV.deviceModelNumbers.get(iiii);
					String arrFoundFN = (String) MyAV.deviceFoundMakes.get(iiii);
					String arrFound = (String) MyAV.deviceFoundModels.get(iiii);
					String arrConnmgr = (String) MyAV.deviceTransportUrls.get(iiii);
					String arrUrl = (String) MyAV.deviceXmlUrls.get(iiii);
										
					// String concatenation turns a null field into the text "null" rather than
					// failing. Each block runs "iii:0", "UUID:…", "IP:…" and so on, closed by a
					// dashed line.
					addarr = addarr + "iii:" + iiii + "\n";
					addarr = addarr + "UUID:" + arrUUID + "\n";
					addarr = addarr + "IP:" + arrIP + "\n";
					// FOUNDMAKE joins three values with no separator between them.
					addarr = addarr + "FOUNDMAKE:" + arrFoundFN + arrAudioChan + arrFname + "\n";
					addarr = addarr + "MAKE:" + arrAudioChan + "\n";
					addarr = addarr + "MODEL:" + arrFname + " found=" + arrFound + "\n";
					addarr = addarr + "MODNUM:" + arrModnum + "\n";
					addarr = addarr + "TYPE:" + arrTYPE + "\n";
					addarr = addarr + "FRIENDLY:" + arrFriendlyname + "\n";
					addarr = addarr + "MAC:" + arrMAC + "\n";
					addarr = addarr + "XMLURL:" + arrUrl + "\n";
					addarr = addarr + "ContentDirectory:" + arrContentdir + "\n";
					addarr = addarr + "UPNPTRANSPORT:" + arrConnmgr + "\n";
					
					addarr = addarr + "\n--------------------\n"; 
					
				}
								
			}
			
			// Only the first 10 rows of extraDevices are read. A row is included when its column
			// 2, used as the type, is set, with column 3 giving the IP and column 1 the model.
			for(int iiii = 0; iiii <10; iiii++ ){
	
				if(MyAV.extraDevices[iiii][2] != null){
					
					String type  = MyAV.extraDevices[iiii][2];
					
					addarr = addarr + "iii:" + iiii + "\n";
					addarr = addarr + "IP:" + MyAV.extraDevices[iiii][3] + "\n";
					addarr = addarr + "MODEL:" + MyAV.extraDevices[iiii][1] + "\n";
					addarr = addarr + "TYPE:" + type + "\n";
					
					addarr = addarr + "\n--------------------\n\n"; 
					
				}
								
			}
			
			// The suffix given to the constructor comes after all device blocks.
			addarr = addarr + suffix;

			if(AppState.testValues[0] != null && MyAV.appName != null && MyAV.appName.contains("test") == true)
				addarr = addarr + "teststringy===" + AppState.testValues[0];
			
			// Each pair becomes one form field of the post, and the upnpdevicelist field carries
			// the whole report.
			List devicevars = new ArrayList(2);
		    devicevars.add(new BasicNameValuePair("androidid", (MyAV.androidId + "")));
		    devicevars.add(new BasicNameValuePair("androidversion", MyAV.androidVersion + ""));
		    devicevars.add(new BasicNameValuePair("countryfound", "" + MyAV.countryFound));
		    devicevars.add(new BasicNameValuePair("appversion", MyAV.appVersion + ""));
		    devicevars.add(new BasicNameValuePair("appname", "" + MyAV.appName));
		    devicevars.add(new BasicNameValuePair("androiddevice", "make=" + MyAV.phoneMake + " model=" + MyAV.phoneModel + " IR=" + MyAV.irMode));
		    devicevars.add(new BasicNameValuePair("ip", MyAV.localIp + " WiFi=" + MyAV.wifiName + " Speed=" + MyAV.wifiSpeed));
		    devicevars.add(new BasicNameValuePair("androiddeviceres", MyAV.displayWidth + "x" + MyAV.displayHeight));
		    devicevars.add(new BasicNameValuePair("upnpdevicelist", addarr + ""));
		    
			MyAV.httpPost("http://" + MyAV.host("lookup.example") + "/countrylookup.asp", "NOHEADERS", "", 999, 1000, devicevars);

				// Runs only after httpPost has returned.
				new CountryLookupTask(owner).execute(new String[0]);
		}
}
