package com.ixveren.myav;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started, unbound service. Each start command stores the intent's "do_action" extra in doAction
 * and, when doAction is non-null, starts a WearConnectThread for this service. A null intent
 * leaves the earlier doAction in place, so the thread starts again if one was set before.
 */
public class wearReply extends Service {
    String doAction;

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("bobo");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null) {
            doAction = intent.getStringExtra("do_action");
        }
        if (doAction!=null) {
            WearConnectThread wc = new WearConnectThread(this);
            wc.start();
        }
        return Service.START_STICKY;
    }
}
