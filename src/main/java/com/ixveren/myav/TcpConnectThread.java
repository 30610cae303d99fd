/*
 * Opens the TCP connection for one device slot, sends its optional login, then starts the socket
 * reader and sets column 34 to "1". The host and port come from columns 3 and 4, and the socket is
 * stored in MyAV.sockets[slot].
 */
package com.ixveren.myav;

import java.net.Socket;

class TcpConnectThread extends Thread {

	final NoteListener listener;
	final int slot;
	
	
	TcpConnectThread(NoteListener listener, int slot) {
		this.listener = listener;
		this.slot=slot;
	
	}
	

	
	
	
	@Override
	public void run() {
	   try {
		   // A failed connect or a non-numeric port returns here, leaving column 34 and
		   // connectionStates as they were.
		   MyAV.sockets[slot] = new Socket(MyAV.deviceSettings[slot][3], Integer.parseInt(MyAV.deviceSettings[slot][4]));
		    MyAV.sockets[slot].setKeepAlive(true);
	   } catch (Exception e) {
		   e.printStackTrace();
		   // not connected: no login, and the slot is not marked connected
		   return;
	   }
	   if (MyAV.deviceSettings[slot][10]!= null && MyAV.deviceSettings[slot][10].length()>0){
		   // Column 10 is "delay----login". Example: "500----LOGIN" waits 500 ms and then sends
		   // LOGIN. A login containing "%@" is sent as separate commands wrapped in columns 5 and
		   // 6, 10 ms apart.
		   String[] loginParts = MyAV.deviceSettings[slot][10].split("----");
		   int loginDelay = Integer.parseInt(loginParts[0]);
		   if (loginDelay>0){
			   try {
				this.sleep(loginDelay);
				} catch (InterruptedException e) {
				e.printStackTrace();
				}
			   }

		   if (loginParts[1].contains("%@")){
			   String[] multiLogIn = loginParts[1].split("%@");
			   int multiLen = multiLogIn.length;
			   String multiSufIn = MyAV.deviceSettings[slot][6];
			   for (int ml=0; ml<multiLen; ml++){
				   listener.sendCommand(MyAV.deviceSettings[slot][5]+multiLogIn[ml]+multiSufIn,slot,multiLogIn[ml],9999);
				   try {
						this.sleep(10);
						} catch (InterruptedException e) {
						e.printStackTrace();
						}
			   }
			   MyAV.connectionStates[slot][0][11]="1";
		   } else {
			   MyAV.connectionStates[slot][0][11]="1";
			   listener.sendCommand(loginParts[1], slot,loginParts[1],9999);
		   }
	   }
	   MyAV.connectionStates[slot][0][11]="1";
	   try {
			this.sleep(150);
			} catch (InterruptedException e) {
			e.printStackTrace();
			}  
		// The reader starts 150 ms after the login has been sent.
		MyAV.startSocketReader(slot);
		AppState.stopFlag=11;
		MyAV.deviceSettings[slot][34]="1";
	}


}
