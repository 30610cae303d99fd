/*
 * Each pass starts a StatusPollTask and then compares MyAV.transportState with MyAV.playState. If
 * playback should be playing but the transport has stayed TRANSITIONING for 4 s, it sends Play
 * again. If it has stayed STOPPED for 7 s, it moves to the next audio track. MyAV.lastActionTime
 * is reset on each action, so retries are spaced at least those intervals apart.
 */
package com.ixveren.myav;

import java.util.Date;

class PlaybackMonitor extends Thread {
    final MyAV myAV;

    PlaybackMonitor(MyAV myAV) {
        this.myAV = myAV;
    }

    /**
     * Polls status every pollIntervalMs until MyAV.stopMonitor is set; playbackMonitorRunning is true
     * while the loop is alive.
     */
    public void run() {
        boolean force = true;
        while (!MyAV.stopMonitor) {
            MyAV.playbackMonitorRunning = true;
            StatusPollTask getstatus = new StatusPollTask(myAV);
            getstatus.execute();
            if (MyAV.transportState != null && MyAV.transportState.equals("TRANSITIONING") && MyAV.playState.equals("PLAYING")) {
                long timenow = new Date().getTime();
                long pausetime = timenow - MyAV.lastActionTime;
                // With lastActionTime 10000 and now 14500, pausetime is 4500, so Play is resent
                // and lastActionTime becomes 14500.
                if (pausetime >= 4000) { //pause on connect
                    MyAV.lastActionTime = new Date().getTime();
                    System.out.println("FAIL DETECTED" + MyAV.transportState);
                    // Set locally so neither check fires again until a later status changes it.
                    MyAV.transportState = "PLAYING";
                    PlayCommandTask playstatus = new PlayCommandTask(myAV);
                    playstatus.execute("Play");
                    System.out.println("POSTPAUSE");
                }
            }
            if (MyAV.transportState != null && MyAV.transportState.equals("STOPPED") && MyAV.playState.equals("PLAYING")) {
                if (new Date().getTime() - MyAV.lastActionTime >= 7000) {
                    MyAV.lastActionTime = new Date().getTime();
                    System.out.println("TRANSPORTINFO===" + MyAV.transportState + " lastplaytime=" + (new Date().getTime() - MyAV.lastActionTime));
                    // The search starts at the track after the current one, with force true.
                    MyAV.currentTrack = myAV.findNextTrack("audio",force,MyAV.currentTrack+1);
                    SetAvTransportTask transportTask = new SetAvTransportTask(myAV);
                    String[] paramBlock = new String[]{MyAV.currentTrack + ""};
                    transportTask.execute(paramBlock);
                }
            }
            try {
                Thread.sleep(MyAV.pollIntervalMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        MyAV.playbackMonitorRunning = false;
    }
}
