package beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.ixveren.myav.MyAV;

import java.util.Date;

/**
 * Scans for iBeacon adverts with the LE scanner of API 21 and up and lists each beacon heard as a
 * "BEACON" row of the discovery lists, with its signal strength (see JellyBeanBeaconScanner.listBeacon).
 */
public class LollipopBeaconScanner extends ScanCallback implements Runnable {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothLeScanner leScanner;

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
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			return;
		}
		leScanner = adapter.getBluetoothLeScanner();
		if (leScanner == null) {
			return;
		}
		JellyBeanBeaconScanner.clearSignals();
		try {
			leScanner.startScan(this);
		} catch (SecurityException e) {
			e.printStackTrace();
			return;
		}
		// Beacon tab switching in DeviceMonitorThread runs while this holds 8 or 9.
		MyAV.beaconScanPhase = MyAV.beaconDiscovery;
		handler.postDelayed(this, JellyBeanBeaconScanner.SCAN_WINDOW);
	}

	@Override
	public void onScanResult(int callbackType, ScanResult result) {
		if (result.getScanRecord() != null) {
			JellyBeanBeaconScanner.listBeacon(result.getDevice().getAddress(), result.getRssi(), result.getScanRecord().getBytes());
		}
	}

	/** Ends the scan, unless the "keep scanning" time is still ahead. */
	@Override
	public void run() {
		long left = MyAV.keepScanUntil - new Date().getTime();
		if (left > 0) {
			handler.postDelayed(this, left);
			return;
		}
		// stopScan throws IllegalStateException when Bluetooth was turned off meanwhile.
		try {
			leScanner.stopScan(this);
		} catch (IllegalStateException | SecurityException e) {
			e.printStackTrace();
		}
		MyAV.beaconScanPhase = 0;
	}
}
