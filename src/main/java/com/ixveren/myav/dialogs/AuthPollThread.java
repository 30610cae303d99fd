/*
 * Polls one device in the background, once a second for up to 30 seconds. Each tick it resends the
 * pairing command to the device at index and searches that device's channel buffer for a match. A
 * match is stored and saved to preferences, and PairedStatusUpdater reports it; otherwise
 * AuthFailedStatusUpdater shows the countdown. secondsLeft lives on the owning PairingDialog so
 * those UI runnables can read it.
 */
package com.ixveren.myav.dialogs;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;

import java.util.Date;

/**
 * Inner thread that polls the device every second for AuthCookie or cancelled selection counter
 */
class AuthPollThread extends Thread {
    final PairingDialog owner;
    final int index;

    AuthPollThread(PairingDialog pairingDialog, int position) {
        owner = pairingDialog;
        index = position;
    }

    @Override
    public void run() {
        //wait for initial device response
        owner.secondsLeft = 30;
        Long secsNow = new Date().getTime();
        String AuthCookie;
        // The loop ends on the first of three events: slot 38 is filled (by this thread once a
        // match is found), AppState.stopFlag drops to 9 or below, or 30 one-second ticks have
        // passed.
        while (MyAV.deviceSettings[index][38] == null && AppState.stopFlag > 9 && owner.secondsLeft > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            owner.secondsLeft = owner.secondsLeft - 1;
            // The command sent is the entry at owner.startIndex in row 0 of the device's buttons,
            // and nothing is sent until buttons is set.
            if (MyAV.buttons != null && MyAV.buttons[index][0][owner.startIndex] != null) {
                MyAV.sendCommand(owner.context, MyAV.buttons[index][0][owner.startIndex], index, MyAV.buttons[index][0][owner.startIndex], owner.startIndex, null);
            }
            if (AppState.channelBuffers[index] != null) {
                // The pattern is the matching entry in row 1, and the buffer is turned into a
                // String by concatenation before matching.
                AuthCookie = MyAV.findMatch(MyAV.buttons[index][1][owner.startIndex], AppState.channelBuffers[index] + "");
                if (AuthCookie != null) {
                    //got AuthCookie - stop waiting!
                    MyAV.deviceSettings[index][38] = AuthCookie;
                    ((MyAV) owner.activity).saveSetting("AUTHCOOKIE", MyAV.deviceSettings[index][31], AuthCookie); // write new AuthCookie to preferences
                    // The posted runnable recreates the activity, so the paired state takes effect
                    // after reload.
                    owner.activity.runOnUiThread(new PairedStatusUpdater(this));
                }
                else if (owner.statusText != null) {
                    // Posted only when statusText exists, because the runnable writes to it.
                    owner.activity.runOnUiThread(new AuthFailedStatusUpdater(this));
                }
            }
        }
    }
}
