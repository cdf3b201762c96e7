/*
 * Runs a BLE scan through the default adapter's LE scanner and passes each scan result on to the
 * FindBlueTooth callback.
 */
package ce.com.cenewbluesdk.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

/**
 * BLE（蓝牙 4.0）扫描
 */
public class CEScanDev_4 extends CEScanDevBase {

    /**
     * One callback instance is kept, so stopScan passes the same object that startScan registered.
     */
    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A missing scan record is sent as an empty array, so this callback never passes null.
            byte[] record = result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes();
            findBlueTooth.findDev(result.getDevice(), result.getRssi(), record);
        }
    };

    public CEScanDev_4(Context context, FindBlueTooth findBlueTooth) {
        super(context, findBlueTooth);
    }

    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returns null when there is no adapter or Bluetooth is off, so start and stop then do
        // nothing.
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    @Override
    public void startScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.startScan(callback);
        }
    }

    @Override
    public void stopScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(callback);
        }
    }
}
