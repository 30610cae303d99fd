/*
 * Runs DeviceRegistrar for device row its off the UI thread, then saves that row's column 38 under
 * AUTHCOOKIE, keyed by column 31.
 */
package com.ixveren.myav;

class AuthCookieThread extends Thread
{
	final MyAV owner;
	final int its;
	AuthCookieThread(MyAV owner, int its) { this.owner=owner; this.its=its; }
	public void run() 
	{
		DeviceRegistrar dr = new DeviceRegistrar(owner, its);
		owner.saveSetting("AUTHCOOKIE",MyAV.deviceSettings[its][31],MyAV.deviceSettings[its][38]);
	}
}
