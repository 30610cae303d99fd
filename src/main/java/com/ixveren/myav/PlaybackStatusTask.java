/*
 * Moves the device's network-audio list cursor to a chosen row, then sends CurRight and updates
 * the screen. The background step posts GetNetAudioStatus to the device, keeps the reply in the
 * shared MyAV.netAudioStatusXml and sends moves until the device position matches. A Now Playing
 * screen is first left with CurLeft and the task reruns in refresh mode, as rtrt commands do. Only
 * a non-null result lets onPostExecute act.
 */
package com.ixveren.myav;

import android.os.AsyncTask;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.TableRow;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PlaybackStatusTask extends AsyncTask<String, Void, String>{

	final MyAV app;
	
	int zoneIndex;
	String title,command,playState, mode;
	
	protected PlaybackStatusTask(MyAV app)
	{
		this.app=app;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return runCommand(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	protected String runCommand(String... params)
	{
		String result=null;
		zoneIndex=Integer.parseInt(params[0]);	
		
		// The list index is shifted by one before it is compared with the device's listposition,
		// so index 4 targets position 5.
		int cursorPosition=Integer.parseInt(params[1])+1;
		command=params[2];
		mode=params[3];
		
		// This pass only starts the refresh task and waits 550 ms; its null result makes
		// onPostExecute do nothing.
		if(command.startsWith("rtrt")&&!mode.equals("refresh")){
		
		//run the command again as a refresh
			new PlaybackStatusTask(app).execute(""+zoneIndex, params[1], command,"refresh");
			
			try {
			Thread.sleep(550);
			} catch (InterruptedException e2) {
			e2.printStackTrace();
			}
		
		}else{
		
			try {
						
				HttpClient httpclient = new DefaultHttpClient();
				String deviceAddress="http://"+MyAV.deviceSettings[zoneIndex][3]+"/goform/AppCommand.xml";
			
				HttpPost httppost = new HttpPost(deviceAddress);
				String commandSent="<?xml version=\"1.0\" encoding=\"utf-8\"?>\r<tx>\r<cmd id=\"1\">GetNetAudioStatus</cmd>\r</tx>\r";
				httppost.setEntity(new StringEntity(commandSent, HTTP.UTF_8));
				httppost.addHeader("Content-Type", "text/xml; charset=\"utf-8\"");
				httppost.addHeader("Sser-Agent", " CyberGarage-HTTP/1.1 DLNADOC/1.50");
				HttpResponse response = httpclient.execute(httppost);
				// If the request fails, the previous reply stays in the shared field and is parsed
				// below.
				MyAV.netAudioStatusXml=EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			title=MyAV.findMatch("(?<=\"title\">)(?!\"title\">)(.*?(?=</text>))",MyAV.netAudioStatusXml);
			playState=MyAV.findMatch("(?<=<playstatus>)(?!<playstatus>)(.*?(?=</playstatus>))",MyAV.netAudioStatusXml);
					
			// Refresh mode never takes this branch, so a rerun cannot loop back here; MOVEBACK
			// only leaves the screen and gets no rerun.
			if(title!=null&&title.equals("Now Playing")&&!mode.equals("refresh")){
		
				new HttpGetTask().execute("http://" + MyAV.deviceSettings[zoneIndex][3]+"/goform/formiPhoneAppNetAudioCommand.xml?CurLeft", "","");
						
				try {
					Thread.sleep(550);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				
				if(!command.equals("MOVEBACK")){
					new PlaybackStatusTask(app).execute(""+zoneIndex, params[1], command,"refresh");	
				}				
				
			}else if(!command.equals("MOVEBACK")){

				String cursorPositionString=MyAV.findMatch("(?<=<listposition>)(?!<listposition>)(.*?(?=</listposition>))",MyAV.netAudioStatusXml);
				if(cursorPositionString!=null)app.deviceCursorPosition=Integer.parseInt(cursorPositionString);
				
				//move the device cursor to the requested position
				if(cursorPosition>app.deviceCursorPosition){
					int cursorMoves=cursorPosition-app.deviceCursorPosition;
					app.moveCursor(0,cursorMoves,zoneIndex);												
				}
				if(cursorPosition<app.deviceCursorPosition){
					int cursorMoves=app.deviceCursorPosition-cursorPosition;
					app.moveCursor(1,cursorMoves,zoneIndex);							
				}
					
				//short pause after a refresh
				if(params[3].equals("refresh")){
					try {
						Thread.sleep(450);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// An empty string rather than null marks that the cursor was handled, which
				// onPostExecute needs.
				result="";
			}
		}
		
		return result;
	}
	
	protected void handleResult(String result)
	{
		super.onPostExecute(result);
		
		if(result!=null){			
			new HttpGetTask().execute("http://" + MyAV.deviceSettings[zoneIndex][3]+"/goform/formiPhoneAppNetAudioCommand.xml?CurRight", "","");
			
			// Commands starting with d replace the scroll view's content with an empty grid 50100
			// and, except ds$, fill it through ChannelListTask.
			if(command!=null&&command.startsWith("d")){
				
				ScrollView listScroll = (ScrollView)app.findViewById(50103);
				if(listScroll!=null) listScroll.removeAllViews();

				GridLayout grid = new GridLayout(app);
				grid.setId(50100);

				grid.setOrientation(GridLayout.VERTICAL);
				grid.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));							
				if(listScroll!=null) listScroll.addView(grid);							
				
				MyAV.screenMode=1;;
				MyAV.listLoadCount++;
					
				if(!command.equals("ds$")){
					new ChannelListTask(app).execute(""+zoneIndex,MyAV.deviceSettings[zoneIndex][17],"0",MyAV.channelExtra);								
				}						
			}
					
			if(command.startsWith("p")||command.startsWith("cp")){
							
				//load the album art after a delay
				MyAV.screenMode=1;
						
				// Retry count 0, delay 4050 ms and poll 8250 ms; the loader sleeps the delay
				// before each attempt.
				new AlbumArtLoader(app).execute(""+zoneIndex,"0","http://" + MyAV.deviceSettings[zoneIndex][3]+"/NetAudio/art.asp-jpg","4050","8250",null);
			}	
		}
	}
}
