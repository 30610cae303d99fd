/*
 * Starts the wearReply service with the given action on a background thread. If more than 300 ms
 * have passed since the recorded time, it records the current time and waits 300 ms before
 * starting the service; otherwise it starts the service at once.
 */
package com.ixveren.myav;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

class WearNotifyThread extends Thread {

    final NoteListener listener;
    final Context context;
    final String action;

    WearNotifyThread(NoteListener listener,Context context, String action) {
        this.listener = listener;
        this.context=context;
        this.action=action;
    }

    @Override
    public void run() {

        if (MyAV.lastWearActionTime<(new Date().getTime())-300){
            MyAV.lastWearActionTime=new Date().getTime();
            try {
                this.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Intent intent =new Intent(context,wearReply.class);
        intent.putExtra("do_action",action);
        context.startService(intent);
    }
}
