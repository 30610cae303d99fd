/*
 * When run, sends the "PIN" key, passing 999, through the StatusPoller's activity.
 */
package com.ixveren.myav;

class PinResendTask implements Runnable {
    final StatusPoller statusPoller;

    PinResendTask(StatusPoller statusPoller) {
        this.statusPoller = statusPoller;
    }

    public void run() {
        statusPoller.activity.sendKey("PIN", 999);
    }
}
