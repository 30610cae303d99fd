package com.ixveren.myav;

import java.util.Date;

class TransportMonitor extends Thread {
	final TransInfo transInfo;

    TransportMonitor(TransInfo info) {
    	transInfo = info;
    }

// polls the transport state and restarts playback when it stalls
	@Override
	public void run() {
		
		// Every ~500 ms, while expectedState is PLAYING: TRANSITIONING for 4 s since the last
		// action resends Play, and STOPPED for 7 s moves to the next audio track.
		while (TransInfo.stopMonitor != true){		
			TransInfo.monitorRunning = true;//marks the monitor thread as running
			TransportInfoPoller poller;
			poller = new TransportInfoPoller(transInfo);
			poller.execute(new String[0]);
			if (TransInfo.transportState != null){
			if (TransInfo.transportState.equals("TRANSITIONING") && TransInfo.expectedState.equals("PLAYING")){
				// Resetting lastPlayTime limits retries to one per 4 s.
				if(new Date().getTime()-TransInfo.lastPlayTime>=4000){
					TransInfo.lastPlayTime=new Date().getTime();
					System.out.println("FAIL DETECTED"+TransInfo.transportState);

					// Set locally so the next pass does not repeat before the poller reports the
					// real state.
					TransInfo.transportState="PLAYING";
					new TransportPlayCommand(transInfo).execute(new String[]{"Play"});
					System.out.println("POSTPAUSE");
				}
			}
			}
			
			if (TransInfo.transportState != null){
			if (TransInfo.transportState.equals("STOPPED") && TransInfo.expectedState.equals("PLAYING")){
				if(new Date().getTime()-TransInfo.lastPlayTime>=7000){

					TransInfo.lastPlayTime=new Date().getTime();		
					System.out.println("TRANSPORTINFO==="+TransInfo.transportState+" lastplaytime="+(new Date().getTime()-TransInfo.lastPlayTime));
					// The search starts after the current track.
					TransInfo.trackIndex = transInfo.findNextMedia("audio", true, TransInfo.trackIndex+1);
					new SetAvTransportUriTask(transInfo).execute(new String[]{""+TransInfo.trackIndex});
				}						
			}
			}
			try {Thread.sleep(500); } catch (InterruptedException e) {e.printStackTrace();}
			System.out.println("TP==="+TransInfo.transportState+" expTP==="+TransInfo.expectedState);
		}
		TransInfo.monitorRunning = false;//unflag
	}
}
