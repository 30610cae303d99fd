package com.ixveren.myav;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
* Handler running on the given looper; messages are ignored
*/
class IdleHandler extends Handler {
	final MyAV owner;

		/**
		 * Runs on the looper passed in, and every message is dropped.
		 */
		IdleHandler(MyAV activity, Looper looper){
			super(looper);
			owner = activity;
			
		}
        @Override
        public void handleMessage(Message msg) {
        	
        }
}
