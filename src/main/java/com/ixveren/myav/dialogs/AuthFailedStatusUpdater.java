/*
 * Runnable that the poller posts to the UI thread to show the not-authorised status with the
 * seconds left.
 */
package com.ixveren.myav.dialogs;

class AuthFailedStatusUpdater implements Runnable {
    final AuthPollThread poller;

    AuthFailedStatusUpdater(AuthPollThread pollerThread) {
        this.poller = pollerThread;
    }

    public void run() {
        poller.owner.statusText.setText("Not authorised " + poller.owner.secondsLeft);
    }
}
