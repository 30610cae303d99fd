/*
 * Runnable the poller posts to the UI thread after a match; it marks the status as paired, then
 * recreates the activity.
 */
package com.ixveren.myav.dialogs;

class PairedStatusUpdater implements Runnable {
    final AuthPollThread poller;

    PairedStatusUpdater(AuthPollThread pollerThread) {
        this.poller = pollerThread;
    }

    public void run() {
        poller.owner.statusText.setText("Paired ");
        poller.owner.activity.recreate();
    }
}
