/*
 * Reacts to WebSocket events for SocketConnectThread's connection: connecting starts a
 * DelayedCommandThread, each text message is handled on a new ReceiveCommonThread, and a
 * disconnect clears that connection's ConnectionState.connected entry.
 */
package com.ixveren.myav;

import com.codebutler.android_websockets.WebSocketClient;

class ServerConnectionListener implements WebSocketClient.Listener {
	final SocketConnectThread connection;

	ServerConnectionListener(SocketConnectThread connection) {
		this.connection = connection;
	}

	@Override
	public void onConnect() {
		new DelayedCommandThread(this).start();
	}

	@Override
	public void onDisconnect(int code, String reason) {
		ConnectionState.connected[connection.index]=false; // closed one
		System.out.println("Socket Closed" +connection.index);
	}

	@Override
	public void onError(Exception ex) {
	}

	@Override
	public void onMessage(byte[] data) {
	}

	@Override
	public void onMessage(String message) {
		new ReceiveCommonThread(this, message).start();
	}
}
