package com.ixveren.myav;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class TrialBuySamsungListener implements DialogInterface.OnClickListener {

	final TrialExpiryHandler trialHandler;
	final Context context;
	TrialBuySamsungListener(TrialExpiryHandler trialHandler, Context context) {
		this.trialHandler = trialHandler;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent browserIntent = new Intent("android.intent.action.VIEW",
				Uri.parse(trialHandler.samsungStoreUrl));
		((MyAV) (context)).startActivity(browserIntent);
		((MyAV) (context)).finish();
		System.exit(0);
		
	}
}
