/*
 * Wraps the Nordic compat BLE scanner so callers can run time-limited scans and get results
 * through an IBluetoothScannerDelegate. A create factory builds the instance, attaches the
 * delegate and may register device-name prefixes. startScan then starts a low-latency scan and
 * schedules stopScan on the main looper after the duration. Each result passes through
 * scanCallback, which forwards it unchanged when no prefixes are registered, and otherwise only
 * when the device name starts with one of them. The isScanning flag is shared by startScan,
 * stopScan and the delayed stop task.
 */
package com.zaltator.protocol.scanner;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zaltator.protocol.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BluetoothScanner {
    /**
     * State codes passed to onScanStateChanged. AlreadyStarted is sent when startScan is called
     * during a running scan.
     */
    public static final int BluetoothScannerStateSearching = 0; // 正在搜索中
    public static final int BluetoothScannerStateStoped = 1; //搜索结束
    public static final int BluetoothScannerStateAlreadyStarted = 2; // 重复搜索
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothScannerState {
    }


    /**
     * 蓝牙搜索周期
     */
    private static final int SCAN_DURATION = 20000;
    private static final String TAG = "BluetoothScanner";

    private IBluetoothScannerDelegate scannerDelegate;

    /**
     * Guards against a second startScan and makes stopScan a no-op when nothing is running.
     */
    private boolean isScanning = false;

    /**
     * Bound to the main looper, so the timed stop runs on the main thread whichever thread started
     * the scan.
     */
    private final Handler stopHandler = new Handler(Looper.getMainLooper());

    /**
     * 过滤的名字列表
     */
    private List<String> scanFilterNames = new ArrayList<>();


    /**
     * 创建一个实例, 可对多种类型的设备进行搜索
     */
    public static BluetoothScanner create(IBluetoothScannerDelegate listener) {
        // The delegate is set before init, and init empties the prefix list, so every instance
        // starts unfiltered.
        BluetoothScanner scanner = new BluetoothScanner();
        scanner.setScannerDelegate(listener);
        scanner.init();
        return scanner;
    }

    /**
     * 创建一个实例, 仅对指定type的设备进行搜索
     *
     * @param filterType     设备类型前缀
     * @param listener       搜索监听
     */
    public static BluetoothScanner create(@NonNull String filterType,
                                          IBluetoothScannerDelegate listener) {
        BluetoothScanner scanner = create(listener);
        scanner.addFilterName(filterType);
        return scanner;
    }


    /**
     * 创建一个实例, 对指定类型的多个设备进行搜索
     *
     * @param filterTypes 设备类型前缀
     * @param listener    搜索监听
     */
    public static BluetoothScanner create(@NonNull String[] filterTypes,
                                          IBluetoothScannerDelegate listener) {
        BluetoothScanner scanner = create(listener);
        scanner.addFilterNames(filterTypes);
        return scanner;
    }


    private void init() {
        scanFilterNames.clear();
    }

    /**
     * Null and duplicate prefixes are ignored, so adding "K6" twice keeps one entry.
     */
    public void addFilterName(String name) {
        if (null != name && !scanFilterNames.contains(name)) {
            scanFilterNames.add(name);
        }
    }

    public void addFilterNames(String[] names) {
        if (names != null) {
            for (String name : names) {
                addFilterName(name);
            }
        }
    }


    /**
     * With the list empty, later results are forwarded unfiltered.
     */
    public void clearFilters() {
        scanFilterNames.clear();
    }

    // 设置Scanner的超时时间
    public void startScan() {
        startScan(SCAN_DURATION);
    }

    public void startScan(long scanDuration) {
        // Durations below 5 seconds are raised: a request for 3000 ms scans for 5000 ms, and 30000
        // ms stays 30000 ms.
        int MIN_DURATION = 5 * 1000;
        long duration = Math.max(MIN_DURATION, scanDuration);
        // 先判断BT Adapter是否为NULL, 再判断BT是否在打开状态

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or Bluetooth off, only a warning is logged and the delegate hears
        // nothing.
        if (adapter != null && adapter.isEnabled()) {
            if (isScanning) {
                updateScanState(BluetoothScannerStateAlreadyStarted);
                Logger.w("The bluetoothScanner is running.");
                return;
            }
            Logger.d("startScan for duration " + duration);


            // Scanning settings
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            // Low latency scans most aggressively, and CALLBACK_TYPE_FIRST_MATCH reports a device
            // when it is first seen.
            final ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_FIRST_MATCH)
                    .build();
            final List<ScanFilter> filters = new ArrayList<>();
            // Name filtering is done in scanCallback, not by this ScanFilter.
            final ScanFilter filter = new ScanFilter.Builder()
                    .setServiceUuid(null)
                    .build();
            filters.add(filter);

            scanner.startScan(filters, settings, scanCallback);

            // Set only after the platform scan has been started; the Searching state is then
            // reported.
            isScanning = true;
            updateScanState(BluetoothScannerStateSearching);
            // Stop scan after some time
            stopHandler.removeCallbacksAndMessages(null);
            // Earlier pending stops were removed just above, so only this scan's timer remains.
            // The task rechecks isScanning in case stopScan already ran.
            stopHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isScanning) {
                        stopScan();
                    }
                }
            }, duration);
        } else {
            Log.w(TAG, "startScan: BT Adapter is not turned on.");
        }
    }

    /**
     * 停止scan
     */
    public void stopScan() {
        // The flag is cleared before calling stopScan, so a repeated call or the timer finding it
        // false does nothing.
        if (isScanning) {
            isScanning = false;
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            // An IllegalStateException from the platform is printed and ignored, so the Stoped
            // state is still reported.
            try {
                scanner.stopScan(scanCallback);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            updateScanState(BluetoothScannerStateStoped);
        }
    }

    private boolean isNeedFilter() {
        return scanFilterNames.size() > 0;
    }

    /**
     * 设备名是否以过滤列表中的某个前缀开头
     *
     * @return 是否满足限制
     */
    private boolean filter(@NonNull String deviceName) {
        // Prefix match against each registered name, e.g. prefix "K6" accepts "K6_AB12" but not
        // "MK6".
        for (String name : scanFilterNames) {
            if (null != name && deviceName.startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 给delegate发消息,告知delegate scan状态更新
     */
    private void updateScanState(@BluetoothScannerState int state) {
        // State updates are dropped when no delegate is set.
        if (null != scannerDelegate) {
            scannerDelegate.onScanStateChanged(this, state);
        }
    }

    /**
     * 在搜索列表中找到device
     *
     * @param result BT scan result
     */
    private void onDeviceFound(ScanResult result) {
        if (null != scannerDelegate) {
            scannerDelegate.onScanResult(this, result);
        }
    }

    /**
     * 设置scan result delegate
     */
    public void setScannerDelegate(IBluetoothScannerDelegate scannerDelegate) {
        this.scannerDelegate = scannerDelegate;
    }


    /*************************************
     *                                   *
     *        ble rssi = -127dBm~+20dBm  *
     *                                   *
     **************************************/
    static int CalculateRssiPercent(int RSSI) {
            // Maps RSSI linearly onto the 147 dB span from -127 to +20. For -60, 67 becomes 6700,
            // and 6700 / 147.0 truncates to 45. NO_RSSI gives 0.
            if(RSSI == ExtendedBluetoothDevice.NO_RSSI) {
            return 0;
        }
        float percent = RSSI + 127;
        int percent1 = (int) (percent * 100);
        int percent2 = (int) (percent1 / 147.0f);
        return (percent2);
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if(result.getScanRecord() != null) {
                Logger.d("onScanResult: scanRecord = " + result.getScanRecord());
            }
            // Without registered prefixes every result is passed on.
            if (!isNeedFilter()) {
                onDeviceFound(result);
            } else {
                // Falls back to the advertised name in the scan record when the device has no
                // cached name. Results with no name at all are dropped while filtering.
                String deviceName = result.getDevice().getName();
                if(TextUtils.isEmpty(deviceName)) {
                    if(result.getScanRecord() != null) {
                        deviceName = result.getScanRecord().getDeviceName();
                    } else {
                        deviceName = null;
                    }
                }
                if(!TextUtils.isEmpty(deviceName) && filter(deviceName)) {
                    onDeviceFound(result);
                }
            }
        }
    };

}
