/*
 * Delivers one alert popup from a background thread. A title already in MyAV.shownAlerts is
 * skipped. Otherwise the thread sleeps for delay ms, then polls every 5 s until it may show. It
 * then records the title, sets alertShowing and passes every display field in a Bundle to
 * owner.alertHandler, which builds the popup on the handler's thread.
 */
package com.ixveren.myav;

import android.os.Bundle;
import android.os.Message;

class AlertMessageThread extends Thread
{
	final MyAV owner;
	final String title;
	final int delay;
	final String message;
	final String picture;
	private final double hPercent;
    private final double wPercent;
    private final int alpha;
    private final int bgColour;
	AlertMessageThread(MyAV owner, String title, int delay, String message, String picture, double hPercent, double wPercent, int alpha, int bgColour) { this.owner=owner; this.title=title;
	this.delay=delay;
	this.message=message;
	this.picture=picture;
	this.alpha=alpha;
    this.bgColour=bgColour;
	
    this.hPercent=hPercent;
    this.wPercent=wPercent;
    }
	
	public void run() 
	{
		if(MyAV.shownAlerts.indexOf(title)>-1) return;
	
		try {
			sleep(delay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// wait until no other alert is showing and the app is ready
		while(owner.alertShowing&&AppState.stopFlag!=1||AppState.stopFlag<10&&AppState.stopFlag!=1)
		{
			// Example: with stopFlag 9 during a reset the loop keeps polling, and with stopFlag 11
			// and no alert showing it exits; stopFlag 1 always ends the wait.
			try {
				sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The title is checked again because it may have been shown during the wait; with stopFlag
		// 1 the alert is dropped.
		if(AppState.stopFlag!=1&&MyAV.shownAlerts.indexOf(title)<0)
		{
			MyAV.shownAlerts.add(title);
			owner.alertShowing=true;
		
	    
            Bundle bv = new Bundle();
            bv.putString("mess",message);
            bv.putString("title",title);
            bv.putString("pngpic",picture);
            bv.putDouble("hper",hPercent);
            bv.putDouble("wper",wPercent);
            bv.putInt("alpha",alpha);
            bv.putInt("bgcolour",bgColour);
            System.out.println("BGCOLOUR=="+bgColour);
        	Message msg = new Message();
        	msg.setData(bv);
        	owner.alertHandler.sendMessage(msg);

		}
		}
}
