/*
 * When run, sends the "PIN" key with 999 as its second argument through the poller's activity.
 */
package com.ixveren.myav;

class PinResendRunnable implements Runnable {
    final StatusPoller statusPoller;

    PinResendRunnable(StatusPoller statuspoller) {
        this.statusPoller = statuspoller;
    }

    public void run() {
        this.statusPoller.activity.sendKey("PIN", 999);
    }
}
