package beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.ixveren.myav.MyAV;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Scans for iBeacon adverts with the LE scan of API 18 to 20 and lists each beacon heard as a
 * "BEACON" row of the discovery lists, with its signal strength.
 */
public class JellyBeanBeaconScanner implements BluetoothAdapter.LeScanCallback, Runnable {

	// A scan lasts this long, or until MyAV.keepScanUntil when that is later.
	static final long SCAN_WINDOW = 5000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothAdapter adapter;

	/** Scans when the saved beacon setting is on (above 7). The argument is passed on to scan. */
	public void startScan(int unused) {
		if (MyAV.beaconDiscovery > 7) {
			scan(unused);
		}
	}

	/**
	 * Scans for one scan window. Nothing happens without Bluetooth or with it off. Callers pass 0;
	 * nothing reads the argument.
	 */
	public void scan(int unused) {
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			return;
		}
		clearSignals();
		try {
			if (!adapter.startLeScan(this)) {
				return;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			return;
		}
		// Beacon tab switching in DeviceMonitorThread runs while this holds 8 or 9.
		MyAV.beaconScanPhase = MyAV.beaconDiscovery;
		handler.postDelayed(this, SCAN_WINDOW);
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		listBeacon(device.getAddress(), rssi, scanRecord);
	}

	/** Ends the scan, unless the "keep scanning" time is still ahead. */
	@Override
	public void run() {
		long left = MyAV.keepScanUntil - new Date().getTime();
		if (left > 0) {
			handler.postDelayed(this, left);
			return;
		}
		try {
			adapter.stopLeScan(this);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		MyAV.beaconScanPhase = 0;
	}

	/** Forgets the signals of earlier scans, so only the beacons heard in this one compete. */
	static synchronized void clearSignals() {
		for (int i = 0; i < MyAV.deviceTypes.size() && i < MyAV.deviceXmlUrls.size(); i++) {
			if ("BEACON".equals(MyAV.deviceTypes.get(i))) {
				MyAV.deviceXmlUrls.set(i, null);
			}
		}
	}

	/**
	 * Lists the iBeacon of an advert: manufacturer data 4C 00 02 15, then a 16-byte uuid, major,
	 * minor and tx power. The row is keyed "uuid-major-minor" in deviceUuids, has type "BEACON",
	 * the Bluetooth address as IP and the signal strength (dBm, as integer text) in deviceXmlUrls.
	 * Example: uuid e2c56db5-dffb-48d2-b060-d0f5a71096e0, major 1, minor 2 at -60 dBm gives the key
	 * "e2c56db5-dffb-48d2-b060-d0f5a71096e0-1-2" and the signal "-60".
	 */
	static synchronized void listBeacon(String address, int rssi, byte[] record) {
		// The advert is a run of fields, each a length byte followed by a type byte and data.
		int i = 0;
		while (record != null && i + 1 < record.length && record[i] != 0) {
			int length = record[i] & 0xFF;
			if (length >= 26 && i + 26 < record.length && record[i + 1] == (byte) 0xFF
					&& record[i + 2] == 0x4C && record[i + 3] == 0x00 && record[i + 4] == 0x02 && record[i + 5] == 0x15) {
				ByteBuffer data = ByteBuffer.wrap(record, i + 6, 20);
				UUID uuid = new UUID(data.getLong(), data.getLong());
				int major = data.getShort() & 0xFFFF;
				int minor = data.getShort() & 0xFFFF;
				String key = uuid + "-" + major + "-" + minor;

				int row = MyAV.deviceUuids.indexOf(key);
				if (row < 0) {
					MyAV.deviceUuids.add(key);
					row = MyAV.deviceUuids.size() - 1;
					// Every parallel list gets a slot at the new row.
					List<?>[] lists = { MyAV.deviceExtras, MyAV.deviceFingerprints, MyAV.deviceFoundMakes,
							MyAV.deviceFoundModels, MyAV.deviceFriendlyNames, MyAV.deviceHandled, MyAV.deviceIcons,
							MyAV.deviceIds, MyAV.deviceIps, MyAV.deviceIrCommands, MyAV.deviceLabels,
							MyAV.deviceLastSeen, MyAV.deviceMacs, MyAV.deviceMakes, MyAV.deviceManufacturers,
							MyAV.deviceModelNames, MyAV.deviceModelNumbers, MyAV.deviceModels, MyAV.deviceModuleNames,
							MyAV.deviceNames, MyAV.deviceProfiles, MyAV.deviceServices, MyAV.deviceServiceUrls,
							MyAV.deviceTabKeys, MyAV.deviceTransportUrls, MyAV.deviceTypes, MyAV.deviceWolCommands,
							MyAV.deviceXmlUrls };
					for (List<?> list : lists) {
						while (list.size() <= row) {
							list.add(null);
						}
					}
					MyAV.deviceTypes.set(row, "BEACON");
					MyAV.deviceListState = 2;
				}
				// A known beacon only gets an address when none is stored.
				if (MyAV.deviceIps.get(row) == null) {
					MyAV.deviceIps.set(row, address);
				}
				MyAV.deviceXmlUrls.set(row, "" + rssi);
				return;
			}
			i += length + 1;
		}
	}
}
