package com.ixveren.myav;

class ListUpdateThread extends Thread {
	final MenuOptionClickListener owner;
	final String name;
	final String value;
	final int position;

	ListUpdateThread(MenuOptionClickListener owner, String name, String value,
			int position) {
		this.owner = owner;
		this.name = name;
		this.value = value;
		this.position = position;
	}

	@Override
	public void run() {
		// The loop visits the first to the last position of name, and none when it is absent.
		int lowindex=MyAV.deviceTypes.indexOf(name); 
		int highindex=MyAV.deviceTypes.lastIndexOf(name);
	for(int iii = Math.max(lowindex, 0); iii < highindex+1; iii++) {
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
