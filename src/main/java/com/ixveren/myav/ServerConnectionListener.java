package com.ixveren.myav;

import c.h;

class ServerConnectionListener implements h {
	final SocketConnectThread connection;

	ServerConnectionListener(SocketConnectThread connection) {
		this.connection = connection;
	}

	@Override
	public void a() {
		// Message handling and this follow-up run on new threads, so the callbacks return at once.
		new DelayedCommandThread(this).start();
	}

	@Override
	public void a(int code, String reason) {
		// Marks this connection's slot closed; code and reason are ignored.
		ConnectionState.connected[connection.index]=false; // closed one
		System.out.println("Socket Closed" +connection.index);
	}

	@Override
	public void a(Exception ex) {
	}

	@Override
	public void a(byte[] data) {
	}

	@Override
	public void a(String message) {
		new ReceiveCommonThread(this, message).start();
	}
}
