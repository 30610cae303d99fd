package com.ixveren.myav;

import java.util.Date;

class TransportMonitor extends Thread {
	final MyAV activity;

    TransportMonitor(MyAV activity) {
    	this.activity = activity;
    }

// polls the transport state and restarts playback when it stalls
	@Override
	public void run() {
		
		// Every ~500 ms, while playState is PLAYING: TRANSITIONING for 4 s since the last
		// action resends Play, and STOPPED for 7 s moves to the next audio track.
		while (MyAV.stopMonitor != true){		
			MyAV.playbackMonitorRunning = true;//marks the monitor thread as running
			StatusPollTask poller;
			poller = new StatusPollTask(activity);
			poller.execute(new String[0]);
			if (MyAV.transportState != null){
			if (MyAV.transportState.equals("TRANSITIONING") && MyAV.playState.equals("PLAYING")){
				// Resetting lastActionTime limits retries to one per 4 s.
				if(new Date().getTime()-MyAV.lastActionTime>=4000){
					MyAV.lastActionTime=new Date().getTime();
					System.out.println("FAIL DETECTED"+MyAV.transportState);

					// Set locally so the next pass does not repeat before the poller reports the
					// real state.
					MyAV.transportState="PLAYING";
					new PlayCommandTask(activity).execute(new String[]{"Play"});
					System.out.println("POSTPAUSE");
				}
			}
			}
			
			if (MyAV.transportState != null){
			if (MyAV.transportState.equals("STOPPED") && MyAV.playState.equals("PLAYING")){
				if(new Date().getTime()-MyAV.lastActionTime>=7000){

					MyAV.lastActionTime=new Date().getTime();		
					System.out.println("TRANSPORTINFO==="+MyAV.transportState+" lastplaytime="+(new Date().getTime()-MyAV.lastActionTime));
					// The search starts after the current track.
					MyAV.currentTrack = activity.findNextTrack("audio", true, MyAV.currentTrack+1);
					new SetAvTransportUriTask(activity).execute(new String[]{""+MyAV.currentTrack});
				}						
			}
			}
			try {Thread.sleep(500); } catch (InterruptedException e) {e.printStackTrace();}
			System.out.println("TP==="+MyAV.transportState+" expTP==="+MyAV.playState);
		}
		MyAV.playbackMonitorRunning = false;//unflag
	}
}
