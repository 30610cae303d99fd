/*
 * Opens a websocket for device row index on its own thread, with AppState.pairingActive set while
 * it runs. For a matching make in column 0 with column 7 between 2014 and 2016, it first creates a
 * pairing session. A url holding the <samsungsocketurl> placeholder waits for any pairing scan,
 * then takes AppState.lastDeviceId in its place. The client is kept in ConnectionState.clients,
 * where ResetHandler disconnects it.
 */
package com.ixveren.myav;

import android.content.Context;

import com.codebutler.android_websockets.WebSocketClient;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class SocketConnectThread extends Thread
{
	final ConnectionState pool;
	final int index;
	final Context context;
	final String url;
	final String fallback;
	/** The Samsung pairing made for this connection; its key decrypts what the TV sends. */
	SamsungPairingTask session;
	SocketConnectThread(ConnectionState pool, int index, Context context, String url, String fallback)
	{
		this.pool=pool;
		this.index=index;
		this.context=context;
		this.url=url;
		this.fallback=fallback;
	}
	public void run() 
	{
		AppState.pairingActive = true;
		int itt=index;
		// When column 7 is empty, 9999 keeps the 2014 to 2016 test false, so no pairing session is
		// made.
		int sav=9999;
		String nval=url;
		if(MyAV.deviceSettings[itt][7]!=null)
			sav=Integer.parseInt(MyAV.deviceSettings[itt][7]);
		if(MyAV.deviceSettings[itt][0].equals("SAMSUNG")&&(sav>=2014)&&(sav<=2016))
		{
			//samsung pairing
			session = new SamsungPairingTask(context, MyAV.deviceSettings[itt][3], itt,MyAV.deviceSettings[itt][38],MyAV.deviceSettings[itt][31]);
		}
		
		
		  if(nval!=null)
		  if(nval.indexOf("<samsungsocketurl>")>-1)
		  {
			  // Polls every 100 ms, and stopFlag 1 or 9 ends the wait early.
			  while(AppState.scanActive&&AppState.stopFlag!=1&&AppState.stopFlag!=9)
			  {
				  System.out.println("waiting for pairing check to finish=="+AppState.scanActive);
				  try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			  }
			  // If no device id was found, the placeholder stays and the check below skips
			  // connecting.
			  if(AppState.lastDeviceId!=null) nval=nval.replace("<samsungsocketurl>", AppState.lastDeviceId);
		  }
		  if(nval!=null)
		  if(nval.indexOf("<samsungsocketurl>")==-1)
		  {
			  
			  // Each client gets a fixed session cookie header and a ServerConnectionListener
			  // bound to this thread, which holds the pairing session.
			  List<BasicNameValuePair> headers = Arrays.asList(new BasicNameValuePair("Cookie", "session=abcd"));
			  ConnectionState.clients[itt] = new WebSocketClient(URI.create(nval), new ServerConnectionListener(this), headers);
			  ConnectionState.clients[itt].connect();
		  }
		  
        // Cleared whether or not a connection was attempted.
        AppState.pairingActive = false;


	}
}
