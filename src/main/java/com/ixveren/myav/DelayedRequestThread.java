package com.ixveren.myav;

/**
 * Waits the delay stored in MyAV.buttons[index][4][subIndex] (0 ms when null), then sends that
 * button's command buttons[index][0][subIndex] wrapped in the device's prefix column 5 and suffix
 * column 6.
 */
class DelayedRequestThread extends Thread {
    final MyAV myAV;
    final int index;
    final int subIndex;

    DelayedRequestThread(MyAV myAV, int index, int subIndex) {
        this.myAV = myAV;
        this.index = index;
        this.subIndex = subIndex;
    }

    public void run() {
        int delay = 0;
        if (MyAV.buttons[index][4][subIndex] != null) {
            delay = Integer.parseInt(MyAV.buttons[index][4][subIndex]);
        }
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MyAV.sendCommand(myAV, MyAV.deviceSettings[index][5] + MyAV.buttons[index][0][subIndex] + MyAV.deviceSettings[index][6], index, MyAV.buttons[index][0][subIndex], 9999, null);
    }
}
