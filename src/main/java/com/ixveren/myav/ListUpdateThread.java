package com.ixveren.myav;

class ListUpdateThread extends Thread {
	final ButtonClickListener2 owner;
	final String name;
	final String value;
	final int position;

	ListUpdateThread(ButtonClickListener2 owner, String name, String value,
			int position) {
		this.owner = owner;
		this.name = name;
		this.value = value;
		this.position = position;
	}

	@Override
	public void run() {
		// lowindex and highindex are equal, so the loop visits only the first position of name.
		int lowindex=MyAV.deviceTypes.indexOf(name); 
		int highindex=MyAV.deviceTypes.indexOf(name);
	for(int iii = lowindex; iii < highindex+1; iii++) {
			String ttt = (String) MyAV.deviceMacs.get(iii);
			String ttg = (String) MyAV.deviceTypes.get(iii);
			if (ttt != null) {
				// When the stored value matches, the label at position becomes statusPrefix plus
				// name.
				if (ttt.equals(value)) MyAV.deviceProfiles.set(position,MyAV.currentProfile + name);
				else if ((ttg != null) && (ttg.equals(ttg))) {
					if (MyAV.deviceProfiles.get(iii)==null) {
					}
				}
			}
		}
	}
}
