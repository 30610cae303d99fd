/*
 * Registers this app as a client of the device at deviceSettings[prod][3], and does all of it in
 * the constructor, which blocks until it finishes. It posts a JSON register request, and for model
 * years up to 2012 it also sends a GET registration. If the reply contains "Unauthorized", it
 * waits for a PIN and posts again with an Authorization header. The auth cookie taken from the
 * reply headers is stored in deviceSettings[prod][38].
 */
package com.ixveren.myav;

import android.content.Context;

import java.util.concurrent.ExecutionException;

public class DeviceRegistrar {

	public DeviceRegistrar(final Context context, final int prod) {
		
		String data="";	
		String uuid = MyAV.deviceUuid;
		String model = MyAV.deviceModel;
		data="{\"id\":18,\"method\":\"actRegister\",\"version\":\"1.0\",\"params\":[{\"clientid\":\"MyAV:"+uuid+"\",\"nickname\":\""+model+" (MyAV)\"},[{\"clientid\":\"MyAV:"+uuid+"\",\"value\":\"yes\",\"nickname\":\""+model+" (MyAV)\",\"function\":\"WOL\"}]]}";

		// Headers are encoded as name,@value pairs joined by %@, the format
		// RegistrationRequest.postRequest splits.
		String headrr="content-type,@application/json%@"+
				"Connection,@Keep-Alive%@"+
				"Accept-Encoding,@gzip";

		String result=null;
		try {
			// get() blocks until the AsyncTask ends; its result is the body with the reply headers
			// appended. The fourth element is the timeout in milliseconds.
			result = (String) new RegistrationRequest(this).execute(new String[]{"http://" + MyAV.deviceSettings[prod][3] + "/sony/accessControl", data,
					headrr, "2500"}).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			result=null;
		} catch (ExecutionException e) {
			e.printStackTrace();
			result=null;
		} 
			
			System.out.println("REPLY="+result);
			
			// models from 2012 and earlier also register through the CERS API
			if (MyAV.deviceSettings[prod][7]!=null && Integer.parseInt(MyAV.deviceSettings[prod][7])<= 2012 && uuid!=null ){
				
				String cersid = uuid.replaceAll(":", "-");
				data="";
		
	String url="http://"+MyAV.deviceSettings[prod][3]+"/cers/api/register?name=Nexus+7&registrationType=initial&deviceId=MyAV%3A"+cersid;    
	        	
				String headr="X-CERS-DEVICE-ID,@MyAV:"+cersid+"%@"+
						"X-CERS-DEVICE-INFO,@Android/MyAV/"+model+"%@"+	
						"Connection,@Keep-Alive%@"+
						"Accept-Encoding,@gzip";

					// Sent without waiting, and its reply is not used.
					new HttpGetTask().execute(new String[]{url, data, headr});
			}
			if (result!=null){
				
				
				String VALUE=null;
				if (result.contains("Unauthorized")){	
					
					// wait while the PIN is being requested from the user
					MyAV.pinState=1;
					
					while (true){
						if(MyAV.pinState!=1 && MyAV.pinState!=2){
							break;
						}                    	
						if (AppState.stopFlag==1){
							break;
						}           
						try {
							Thread.sleep(600);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} 
					}
					String raw=MyAV.pinCode;
					System.out.println("pinCode=="+MyAV.pinCode);
					if (raw!=null){
						 // Only a PIN of exactly four characters leads to the second request; any
						 // other length stores no cookie.
						 if(raw.length()>3 && raw.length()<5){
					VALUE="%b64l%:"+raw+"%/b64l%";
					// The PIN is wrapped in %b64l% markers and expanded by MyAV.formatCommand.
					VALUE=MyAV.formatCommand(VALUE,prod);			
					VALUE=VALUE.trim();
			
					System.out.println("VALUE="+VALUE);
					
					data="{\"id\":18,\"method\":\"actRegister\",\"version\":\"1.0\",\"params\":[{\"clientid\":\"MyAV:"+uuid+"\",\"nickname\":\""+model+" (MyAV)\"},[{\"clientid\":\"MyAV:"+uuid+"\",\"value\":\"yes\",\"nickname\":\""+model+" (MyAV)\",\"function\":\"WOL\"}]]}";
               
					
					String headr= "Authorization,@Basic "+VALUE+"%@"+
							"Content-type,@application/json%@"+
							"Connection,@Keep-Alive%@"+
							"Accept-Encoding,@gzip";
					
					
					
				try {
					result = (String) new RegistrationRequest(this).execute(new String[]{"http://" + MyAV.deviceSettings[prod][3] + "/sony/accessControl", data,
							headr, "1500"}).get();
				} catch (InterruptedException e) {
					e.printStackTrace();
					result=null;
				} catch (ExecutionException e) {
					e.printStackTrace();
					result=null;
				}       
				if (result!=null){
					// Captures the text after "Set-Cookie: auth=" up to the next ';', taken from
					// the header lines that RegistrationRequest appends to the body.
					String cookie = MyAV.findMatch("(?<=Set-Cookie: auth=)(.*?(?=;))", result);				
					if (cookie!=null){
						MyAV.deviceSettings[prod][38]=cookie;
					}
				}
					}
					}
			}else{					
				String cookie = MyAV.findMatch("(?<=Set-Cookie: auth=)(.*?(?=;))", result);				
				if (cookie!=null){
					MyAV.deviceSettings[prod][38]=cookie;
				}
			}
			}
			
			System.out.println("FINproductsPICKED[prod][38]="+MyAV.deviceSettings[prod][38]);
		
	}
}
