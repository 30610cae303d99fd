/*
 * Repeat step for RepeatTouchListener: while the owner's repeatDelay is nonzero, it sends the
 * listener's label to its row's device and reposts itself after that many milliseconds.
 */
package com.ixveren.myav;

class RepeatRunnable implements Runnable {

    final RepeatTouchListener parent;

    RepeatRunnable(RepeatTouchListener listener) {
        parent = listener;
    }

    @Override
    public void run() {
        if (parent.owner.repeatDelay != 0) {
            MyAV.sendCommand(parent.owner, MyAV.deviceSettings[parent.row][5] + parent.label + MyAV.deviceSettings[parent.row][6], parent.row, parent.label, parent.index, parent.view);
            parent.handler.postDelayed(this, parent.owner.repeatDelay);
        }
    }
}
