/*
 * Builds a DeviceRegistrar for device index. If deviceSettings[index][38] is then set, it is saved
 * as "AUTHCOOKIE" under column 31; otherwise a toast names column 1 as not paired.
 */
package com.ixveren.myav;

class SonyPairingThread extends Thread {
    final MyAV myAV;
    final int index;

    SonyPairingThread(MyAV myAV, int index) {
        this.myAV = myAV;
        this.index = index;
    }

    public void run() {
        DeviceRegistrar authregister = new DeviceRegistrar(myAV, index);
        if (MyAV.deviceSettings[index][38] != null) {
            myAV.saveSetting("AUTHCOOKIE", MyAV.deviceSettings[index][31], MyAV.deviceSettings[index][38]);
        } else {
            MyAV.showToast(myAV, "Not paired with the " + MyAV.deviceSettings[index][1], true);
        }
    }
}
