package com.ixveren.myav;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Date;

public class TrialExpiryHandler extends Handler {

	private WeakReference contextRef;
	public String storeUrl = "https://play.google.com/store/apps/details?id=com.example.avremote";
	public String samsungStoreUrl = "https://play.google.com/store/apps/details?id=com.example.avremote_samsung";
	// Bound to the main looper, so a worker thread may create it and the dialog still shows.
	public TrialExpiryHandler() {
		super(Looper.getMainLooper());
	}
	public void setContext(Context context) {
		contextRef =  new WeakReference<Context>(context);
	}

	@Override
	public void handleMessage(Message msg) {
		
		
		long minutes=0;
		Context c = (Context) contextRef.get();
		msg.getData();
		
		if (MyAV.trialDialog != null && (!MyAV.trialDialog.isShowing())){
			String tempMessage = "";
		long CTime =  new Date().getTime();
		System.out.println("CTIME="+CTime+" insalltime="+MyAV.installTime+" in-c=="+(CTime-MyAV.installTime));
		// trial build: show how long is left and lock the app once it has run out
			if (MyAV.trialState != 0){
				long time =  MyAV.installTime + 62400000L;
				long secs=(time - new Date().getTime()) / 1000;
				 minutes = secs / 60;
				long  hours = minutes / 60;
				long days = hours / 24;
				String timeStr = days + " days ";
				tempMessage = "Trial will expire in " + timeStr;
				if (MyAV.forceTrialExpiry)
					MyAV.trialState=999;
				// trial expired if timed out, if the clock is before a fixed cut-off time or set back before the install time
				if (CTime > time || CTime < 1439980508728L || CTime < (MyAV.installTime - 62400000L)){
					MyAV.trialState = 999;
					tempMessage = "Trial has expired";
				}
				
				if (MyAV.appName.contains("beta"))
					MyAV.trialDialog.setMessage( "The beta test has now ended, please uninstall this version and carry on using the Pro version\nWe will soon be updating the Pro version to include these new features based on your feedback\n\nAndroid ID=\"+android_id\nPlease email us on info@avremote.example if you have any questions or bug reports");
				else
					MyAV.trialDialog.setMessage( "Your trial has expired, you can buy the full version of this app using Google Play, search for \"MyAV\". Visit www.avremote.example for more information. \nMyAV controls more than just 1 device, it controls 1000's of devices and has been over 3 years in development\nBuying this app funds research into better features and compatibility with more devices.\nIf you have purchased the Pro app and are getting this message, you are opening the wrong app. \nID="+MyAV.androidId);

			MyAV.trialDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Go to "+"Google Play"+" to buy Pro", new TrialBuyProListener(this,c));
			if (MyAV.appName.contains("samsung"))
				MyAV.trialDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Buy Lite (Samsung) Version", new TrialBuySamsungListener(this,c));
			
			MyAV.trialDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Exit", new TrialExitListener(this,c));
		}
			MyAV.trialDialog.setTitle(tempMessage);

			MyAV.trialDialog.setCancelable(false);
			MyAV.trialDialog.setCanceledOnTouchOutside(false);
			if (!MyAV.trialDialog.isShowing()){
				AppState.stopFlag = 1;
				MyAV.pauseState = 1;
				MyAV.trialDialog.show();				
			}
	}
	}

}
