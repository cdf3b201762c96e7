/*
 * Base for device scanners. Subclasses implement startScan and stopScan and report each discovered
 * device, its signal strength and its raw advertisement bytes through the FindBlueTooth callback
 * given at construction.
 */
package ce.com.cenewbluesdk.scan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * 扫描设备的基类：每发现一个设备回调一次 FindBlueTooth
 */
public abstract class CEScanDevBase {

    public interface FindBlueTooth {
        void findDev(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    protected final Context context;
    protected final FindBlueTooth findBlueTooth;

    public CEScanDevBase(Context context, FindBlueTooth findBlueTooth) {
        this.context = context;
        this.findBlueTooth = findBlueTooth;
    }

    public abstract void startScan();

    public abstract void stopScan();
}
