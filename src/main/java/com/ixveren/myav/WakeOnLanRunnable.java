package com.ixveren.myav;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

final class WakeOnLanRunnable implements Runnable {
	final String macAddress;
	final String address;
	final int port;

	WakeOnLanRunnable(String macAddress, String address, int port) {
		this.macAddress = macAddress;
		this.address = address;
		this.port = port;
	}
			
	@Override
	public void run() {
			 try {
				    // The MAC must be 12 hex digits once colons or dashes are removed, e.g.
				    // "00:11:22:33:44:55" or "00-11-22-33-44-55" becomes "001122334455".
				    String text=macAddress.replace(":","").replace("-","");
				    
				    InetAddress destAddress = null;
				    if (address!=null) destAddress = InetAddress.getByName(address);
				    else destAddress = InetAddress.getByName(MyAV.host("255.255.255.255"));
				    byte[] buf = new byte[1024];
				    int bufindex=0;
				    // magic packet: six 0xFF bytes followed by the MAC repeated 16 times
				    String header="ffffffffffff";
				    // That gives 12 + 16 × 12 = 204 hex characters, i.e. 102 bytes.
				    for (int iii=0; iii<16 ; iii++) header=header+text;
				    text="";
				    int loopCounter = 0; // for addressing the current character
				    while (loopCounter < header.length()) {
				        // A non-hex pair throws NumberFormatException: nothing is sent.
				        buf[bufindex] = (byte) Integer.parseInt(header.substring(loopCounter, loopCounter + 2), 16);
				        bufindex++;
				        text = text + header.substring(loopCounter, loopCounter + 2);
				        loopCounter = loopCounter + 2;
				    }
			
				    // All of buf is sent, so the 102 magic bytes are followed by zero bytes up to
				    // 1024.
				    DatagramPacket packet = new DatagramPacket(buf, buf.length,
				                destAddress, port);
				    DatagramSocket socket = new DatagramSocket();
				    if (address==null) socket.setBroadcast(true);
				    socket.send(packet);
				    socket.close();
				} catch (SocketException e) {
				    System.err.println(e);
				} catch (IOException e) {
				    e.printStackTrace();
				} catch (NumberFormatException e) {
				    System.err.println(e);
				}	
	}
}
