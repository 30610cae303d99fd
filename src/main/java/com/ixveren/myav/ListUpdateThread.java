/*
 * Scans, off the UI thread, the span of MyAV.deviceTypes from the first to the last entry equal to
 * name, and where MyAV.deviceMacs at an index equals value, sets MyAV.deviceProfiles at position
 * to the current profile plus name.
 */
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
	// With types [A,B,A] and name A, indexes 0 to 2 are visited, B included; an absent name gives
	// -1 twice and no passes.
	for(int index = Math.max(lowindex, 0); index < highindex+1; index++) {
			String mac = MyAV.deviceMacs.get(index);
			String type = MyAV.deviceTypes.get(index);
			if (mac != null) {
				if (mac.equals(value)) MyAV.deviceProfiles.set(position,MyAV.currentProfile + name);
				else if ((type != null) && (type.equals(type))) {
					if (MyAV.deviceProfiles.get(index)==null) {
					}
				}
			}
		}
	}
}
