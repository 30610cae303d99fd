/*
 * Probes a device and, when it qualifies, registers it in MyAV's parallel device lists. It waits
 * on InetAddress.isReachable, opens and closes a TCP socket if a port is given, pauses, and fixes
 * up the MAC. It then adds or updates the entry keyed by params[3] in deviceUuids. The MAC is
 * returned, or null for a device that is not taken.
 */
package com.ixveren.myav;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ReachabilityProbeTask extends AsyncTask<String, Void, String> {
	final MyAV activity;

	public ReachabilityProbeTask(MyAV m) {
		this.activity = m;
	}

	/**
	 * params needs at least nine entries: 0 make, 1 type, 2 IP, 3 MAC, 4 model, 6 timeout in ms, 7
	 * port, 8 control URL.
	 */
	protected String probeDevice(String... params) {

		String make = params[0];
		String type = params[1];
		String ipaddress = params[2];
		String macaddress = params[3];
		String model = params[4];
		String port = null;
		String controlUrl = null;
		int timeout = 90;

		if (params[6] != null) {
			timeout = Integer.parseInt(params[6]);
		}

		try {
			InetAddress
					.getByName(ipaddress).isReachable(timeout);

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(params[7] != null){
			port = params[7];
		}

		if(params[8] != null){
			controlUrl = params[8];
		}
		
		if (port != null) {
			if (port.startsWith(":") || port.startsWith(">")) {
				// The pattern matches the text after ':' or '>' up to the next '/', such as 8080
				// in ':8080/desc.xml'.
				port = MyAV.findMatch("(((?<=:|>))(.*?(?=\\/)))",
						port);
			}
			try {
				Socket localSocketc = new Socket(ipaddress,
						Integer.parseInt(port));
				if (localSocketc != null) {
					localSocketc.close();
				}
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception E) {
				E.printStackTrace();
			}
		}

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// macaddress must not be null; any value not shaped like xx:xx:xx:xx:xx:xx is replaced by
		// the id the IP is listed under.
		if(!macaddress.matches("..:..:..:..:..:..")){
			macaddress = MyAV.lookupDeviceId(ipaddress);
		}

		if (make != null && macaddress != null && !macaddress.equals("00:00:00:00:00:00")) {
			int test = MyAV.deviceUuids.indexOf(params[3]);
			if (test < 0) {
				MyAV.deviceUuids.add(params[3]);
				// The new uuid is last, so xLine is the last index. The other lists must already
				// have a slot there, since List.set does not grow a list.
				int xLine = MyAV.deviceUuids
						.indexOf(params[3]);
				MyAV.deviceMacs.set(xLine, macaddress);
				MyAV.deviceIps.set(
						xLine,
						ipaddress);
				MyAV.deviceMacs.set(
						xLine,
						macaddress);
				MyAV.deviceModels.set(
						xLine,
						model);
				MyAV.deviceMakes.set(xLine,
						make);
				MyAV.deviceTransportUrls.set(xLine, controlUrl);
				MyAV.deviceTypes.set(
						xLine,
						type);
				if (MyAV.deviceListShown == true) {
					activity.updateDeviceList();
				}
				
			} else {
				if (MyAV.deviceIps.get(test) == null) {
					MyAV.deviceIps.set(test, ipaddress);
				}
			}
		} else {
			// A null make or an all-zero MAC counts as unreachable and returns null.
			MyAV.showToast(activity, "Cannot connect to "+ipaddress, false);
			macaddress = null;
		}

		return macaddress;
	}

	@Override
	protected String doInBackground(String... params) {
		return probeDevice(params);
	}

}
