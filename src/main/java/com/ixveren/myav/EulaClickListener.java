/*
 * Answers the EULA dialog: the negative (-2) or neutral (-3) button ends the activity and the
 * process, while positive (-1) stores setting EULA as OK.
 */
package com.ixveren.myav;

import android.content.DialogInterface;

class EulaClickListener implements DialogInterface.OnClickListener {
	final MyAV activity;

	EulaClickListener(MyAV activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (which < -1) {
			System.out.println("not accepted SO QUIT");
			activity.finish();
			System.exit(0);
		} else {
			System.out.println("Accepted Continue");
			activity.saveSetting("EULA", "NOMODEL", "OK");
		}
	}
}
