package com.ixveren.myav;

import java.util.Date;

class LongPressRunnable implements Runnable {
	final ItemTouchListener touchListener;

	LongPressRunnable(ItemTouchListener listener) {
		this.touchListener = listener;
	}

	@Override
	public void run() {

		// held for longer than 750 ms: treat it as a long press
		if (new Date().getTime() - MyAV.touchDownTime > 750) {
			if (MyAV.touchedTag.startsWith("[")) {
				if (touchListener.activity.popupDialog != null
						&& touchListener.activity.popupDialog.isShowing())
					touchListener.activity.popupDialog.dismiss();
				touchListener.activity.showCommandOptions(MyAV.touchedCommand,
						MyAV.touchedDevice,
						MyAV.touchedCommandExtra);
			} else {
				if (touchListener.activity.popupDialog != null
						&& touchListener.activity.popupDialog.isShowing())
					touchListener.activity.popupDialog.dismiss();

				touchListener.activity.showItemOptions(MyAV.touchedTag,
						MyAV.touchedDescription);

			}
			touchListener.delayHandler
					.removeCallbacks(touchListener.longPressRunnable);
			touchListener.delayHandler = null;
			MyAV.longPressHandled = true;
		}

		else {
			touchListener.delayHandler.postDelayed(this, 250);
		}

	}
}
