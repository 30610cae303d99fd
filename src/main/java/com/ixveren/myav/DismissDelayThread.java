/*
 * Clears MyAV.popupLock 350 ms after a popup closes, on its own thread so the dismiss callback
 * returns at once.
 */
package com.ixveren.myav;

class DismissDelayThread extends Thread
{
	final PopupDismissListener listener;

	DismissDelayThread(PopupDismissListener listener) { this.listener=listener; }
	public void run()
	{
		try 
		{
			sleep(350);
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		MyAV.popupLock=0;
	}
}
