/*
 * Checks the beacon scanners against Robolectric's Bluetooth shadows. With Bluetooth on, a
 * LollipopBeaconScanner's scan sets MyAV.beaconScanPhase and lists a heard beacon in MyAV's
 * parallel row lists, and one scan window on the main looper ends it; with Bluetooth off neither
 * scanner starts. The tests share MyAV's static fields, so each sets what it reads first.
 */
package beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.os.SystemClock;

import com.ixveren.myav.MyAV;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconScannerTest {

	/**
	 * The key the beacon's row is looked up by in MyAV.deviceUuids: the advert's uuid, major and
	 * minor joined by dashes.
	 */
	private static final String KEY = "e2c56db5-dffb-48d2-b060-d0f5a71096e0-1-2";

	// Flags field, then an iBeacon field: uuid e2c56db5-dffb-48d2-b060-d0f5a71096e0, major 1, minor 2, tx -59.
	private static final byte[] ADVERT = {
			0x02, 0x01, 0x06,
			0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
			(byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF, (byte) 0xFB, 0x48, (byte) 0xD2,
			(byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96, (byte) 0xE0,
			0x00, 0x01, 0x00, 0x02, (byte) 0xC5 };

	@Test
	public void beaconHeardIsListedWithItsSignalUntilTheWindowEnds() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		MyAV.beaconDiscovery = 8;
		// The phase taking the value 8 of beaconDiscovery is what marks the scan as running.
		new LollipopBeaconScanner().startScan(0);
		assertEquals(8, MyAV.beaconScanPhase);

		// A result heard at -60 from that address carrying the advert; the row must record that
		// signal.
		ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
				ScanRecord.parseFromBytes(ADVERT), -60, SystemClock.elapsedRealtimeNanos());
		// Handing it to every callback the shadow scanner holds reaches whichever one startScan
		// registered.
		for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		}

		int row = MyAV.deviceUuids.indexOf(KEY);
		assertEquals("BEACON", MyAV.deviceTypes.get(row));
		assertEquals("00:11:22:33:44:55", MyAV.deviceIps.get(row));
		// The row keeps the signal as a decimal string in deviceXmlUrls.
		assertEquals(-60, Integer.parseInt(MyAV.deviceXmlUrls.get(row)));
		assertEquals(MyAV.deviceUuids.size(), MyAV.deviceTabKeys.size());
		assertEquals(MyAV.deviceUuids.size(), MyAV.deviceHandled.size());

		// One full scan window on the main looper must remove the scanner's callback and set the
		// phase back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(JellyBeanBeaconScanner.SCAN_WINDOW));
		assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
		assertEquals(0, MyAV.beaconScanPhase);
	}

	@Test
	public void bluetoothOffStartsNoScan() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MyAV.beaconDiscovery = 8;
		// Reset first, since the phase is static and the other test leaves it at 8.
		MyAV.beaconScanPhase = 0;
		new LollipopBeaconScanner().startScan(0);
		new JellyBeanBeaconScanner().startScan(0);
		assertEquals(0, MyAV.beaconScanPhase);
	}
}
