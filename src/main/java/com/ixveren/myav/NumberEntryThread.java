package com.ixveren.myav;

class NumberEntryThread extends Thread {
	final MyAV activity;
	final String digits;
	final int channel;

	NumberEntryThread(MyAV activity, String digits, int channel) {
		this.activity = activity;
		this.digits = digits;
		this.channel = channel;
	}

	@Override
	public void run() {

		String numbers = digits;
		
		//remove leading zeros
		int numofzeros=numbers.length();
		for(int iii=0; iii<numofzeros; iii++) {
			// E.g. "007" becomes "7", and "000" becomes "", which sends only the enter key.
			if (numbers.startsWith("0")) numbers=numbers.replaceFirst("0", "");
		}		
		System.out.println("numbers=="+numbers);
		 // send each digit, then the enter key
		 for (int countn = 0; countn <= numbers.length();countn++) {
			for ( int butind = 0; butind < 400 && MyAV.buttons[channel][2][butind] != null; butind++) {
					if (countn==numbers.length()) {
						if (MyAV.buttons[channel][2][butind].equals("CURSORENTER")) {
							
							MyAV.sendCommand(activity, MyAV.deviceSettings[channel][5] + MyAV.buttons[channel][0][butind]
									+ MyAV.deviceSettings[channel][6],channel,MyAV.buttons[channel][0][butind],butind,null);
							break;			
						}					
					} else {
						// Each digit goes to the first of the 400 slots whose label in
						// buttons[channel][2] equals it; a digit with no such slot sends nothing.
						if ( MyAV.buttons[channel][2][butind].equals(numbers.substring(countn, countn + 1)) ) {
							
							MyAV.sendCommand(activity,MyAV.deviceSettings[channel][5] + MyAV.buttons[channel][0][butind]
								+ MyAV.deviceSettings[channel][6],channel,MyAV.buttons[channel][0][butind],butind,null);
							break;				
						}
					}
					 try {
						 // The pause is deviceSettings[channel][20] ms, or when unset the 100 ms left between
						 // the parts of a macro, taken after each slot that does not match.
						 Thread.sleep(MyAV.deviceSettings[channel][20] == null ? 100 : Integer.parseInt(MyAV.deviceSettings[channel][20]));
		            } catch (InterruptedException e) {
		                e.printStackTrace();
		            }
	        }
		 }
	}
}
