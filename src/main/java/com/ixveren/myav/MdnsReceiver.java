/*
 * Waits until MyAV.runState is 0, then binds a multicast socket on port 5353, joins the group
 * address and reads packets while stopFlag is not 1 and exitCode is not 999. For _workstation and
 * _services records it cuts a name from the payload at fixed offsets; for _tivo-remote records it
 * uses a fixed name. It then queues "MDNS======<from>======<name>" on MyAV.commandQueue. After the
 * loop it closes the socket and stops the listener service.
 */
package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

class MdnsReceiver implements Runnable {
	final MdnsListener listener;

	MdnsReceiver (MdnsListener mdnsListener) {
		this.listener = mdnsListener;
	}
	@Override
	public void run() {
		// Polls every 300 ms until runState is 0, then waits another 300 ms before binding.
		while (MyAV.runState !=0){
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}                            		      
		};
		try {Thread.sleep(300); } catch (InterruptedException e) {e.printStackTrace();}
		android.os.Process.setThreadPriority(-1);	
		try {
			int broadcastPort = 5353;	
			AppState.mdnsSocket = new MulticastSocket(broadcastPort);
			MdnsListener.groupAddress = InetAddress.getByName(MyAV.host("224.0.0.251"));
			// A group address that MyAV.host maps to loopback is not joined.
			if (!MdnsListener.groupAddress.isLoopbackAddress()) AppState.mdnsSocket.joinGroup(MdnsListener.groupAddress);
			
		} catch (IOException e1) {
			if (MyAV.logLevel<2){
				e1.printStackTrace();
			}
			// the port could not be bound: there is nothing to receive on
			if (AppState.mdnsSocket == null) return;
		}


		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		while (!(AppState.stopFlag == 1)) {	
			if (AppState.stopFlag == 1) {
				break;
			}
			if (MyAV.exitCode==999){
				break;
			}
			// While runState is not 0 the socket is not read, and the loop sleeps 1 s instead.
			if (MyAV.runState==0){
				
		// Each packet gets a fresh 512-byte buffer, and a longer datagram is truncated to it.
		byte[] recvBuf = new byte[512];
        DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length, MdnsListener.groupAddress, 5353);
        try {
			// When receive throws, the buffer stays all zeros and is then rejected by the
			// codePointAt(7) > 0 test below.
			AppState.mdnsSocket.receive(packet);
		} catch (SocketException e) {
			//this is ok
		} catch (IOException e) {
		}        
        String from = packet.getAddress() + "";

        String result =  new String(recvBuf);
        result = result+"\r\n";
        
        // InetAddress.toString yields "/ip" when no host name is known, hence the "/" prefix;
        // packets from this device's own address are skipped.
        if (from != null && !from.equals("/"+MyAV.localIp) && result != null && result.length() > 56 && result.codePointAt(7) > 0) { 
            
	        	String service=result.substring(13);
	        	String name=null;
                
	        	if (service.startsWith("_workstation")){	        		
            	String part=result.substring(47);
            		int end =part.indexOf("[");
            		
            		if (end>1){
            			name = part.substring(1,end);
            		}
            	}
	        	
	        	 if (service.startsWith("_services")){	        		
	                	String part=result.substring(53);
	                		// indexOf(4) searches for the character with code 4, not the digit
	                		// '4'.
	                		int end =part.indexOf(4);
	                		if (end>1){
	                			name = part.substring(1,end);
	                		}
	                	}	 
	        	 
	        	if (service.startsWith("_tivo-remote")){	        		               
                    	name="TIVOREMOTE";
	        	}

                // Names starting with "workstation" are dropped.
                if (name!=null && name.startsWith("workstation")){	
                	name=null;
                }
               
                
            if (name!=null){
            	 // Removes non-word characters, so "my-pc.local" becomes "mypclocal".
            	 name =	name.replaceAll("\\W","");
            	 if (name!=null){
            	 result=	"MDNS======"+from+"======"+name;
            	 MyAV.commandQueue.add(result);
            	 }
            }

        }
			}else{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				};
			}

		}

		AppState.mdnsSocket .close();
		System.out.println("SERVICEENDING-MDNS ");
		listener.stopSelf();
        listener.stopForeground(true);
	}

}
