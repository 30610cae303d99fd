/*
 * A Runnable whose run() does nothing; SetAvTransportTask posts one to the UI thread.
 */
package com.ixveren.myav;

class NoOpRunnable implements Runnable {

	    final SetAvTransportTask task;
	    
	    NoOpRunnable(SetAvTransportTask task) {
	        this.task = task;
	    }

	    public void run() {
	    	
	    }
	
	}
