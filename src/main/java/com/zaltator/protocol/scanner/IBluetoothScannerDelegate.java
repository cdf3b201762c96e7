package com.zaltator.protocol.scanner;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * 蓝牙扫描委托
 */
public abstract class IBluetoothScannerDelegate {

    /**
     * 找打匹配的设备时回调.
     */
    public void onScanResult(BluetoothScanner scanner, ScanResult result) {
    }

    /**
     * 搜索状态改变
     */
    public void onScanStateChanged(BluetoothScanner scanner, @BluetoothScanner.BluetoothScannerState int state) {

    }
}
