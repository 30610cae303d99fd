package com.ixveren.myav;

class KeySequenceThread extends Thread {
	final MyAV activity;
	final String text;
	final int channel;

	KeySequenceThread(MyAV activity, String text, int channel) {
		this.activity = activity;
		this.text = text;
		this.channel = channel;
	}		
		
	@Override
	public void run() {
		for (int countn = 0; countn < text.length(); countn++) {
			for (int butind = 0; butind < 400 && MyAV.buttons[channel][2][butind] != null; butind++) {
				// Each character sends the first of the 400 slots labelled with it, and unmatched
				// characters send nothing. There is a deviceSettings[channel][20] ms pause (100 when unset)
				// after each key sent.
				if (MyAV.buttons[channel][2][butind].equals(text.substring(countn, countn + 1))) { 
					MyAV.sendCommand(activity, MyAV.deviceSettings[channel][5] + MyAV.buttons[channel][0][butind]	+ MyAV.deviceSettings[channel][6],channel,MyAV.buttons[channel][0][butind],butind,null);
					try {
						Thread.sleep(MyAV.deviceSettings[channel][20] == null ? 100 : Integer.parseInt(MyAV.deviceSettings[channel][20]));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}
}
