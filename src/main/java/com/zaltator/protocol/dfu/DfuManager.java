/*
 * Runs a firmware update in three steps. attemptOpenDfuMode asks the connected band to enter DFU
 * mode, searchDfuTarget scans for up to 20 seconds for a device advertising the expected name, and
 * onUpload hands that device and a zip file to the Nordic DFU service. Progress reaches the
 * delegate as its numeric codes. The target in mDfuTarg is set by the scan or by setDfuTarg and is
 * required by onUpload, so one of those must come before the upload.
 */
package com.zaltator.protocol.dfu;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;

import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * 固件升级：让手表进入DFU模式，搜索DFU目标，再用Nordic DFU库上传固件。
 */
public class DfuManager {
    private static final long SCAN_DURATION = 20 * 1000;

    private final String mTargetName;
    private final String mDfuName;
    private final IDfuManagerDelegate mDelegate;
    /**
     * Set once by the first match or by setDfuTarg and never cleared here. A later search on the
     * same instance ignores new matches and never reports 3.
     */
    private BluetoothDevice mDfuTarg;
    private BluetoothScanner mScanner;

    private DfuManager(String targetName, IDfuManagerDelegate delegate, String dfuName) {
        mTargetName = targetName;
        mDelegate = delegate;
        mDfuName = dfuName;
    }

    /**
     * @param targetName 进入DFU模式后手表的广播名
     * @param dfuName    按型号得到的DFU广播名（"DFU_"+型号），可为空
     */
    public static DfuManager create(String targetName, IDfuManagerDelegate delegate, String dfuName) {
        return new DfuManager(targetName, delegate, dfuName);
    }

    public void attemptOpenDfuMode() {
        BHUartBinder binder = BHUartBinder.getInstance();
        // The checks run in this order, so no connection (5) is reported before an ongoing sync
        // (6). State 0 is sent only when both checks pass.
        if (!binder.isConnected()) {
            mDelegate.onOpenDfuStateChanged(5);
            return;
        }
        if (binder.isSyncingData()) {
            mDelegate.onOpenDfuStateChanged(6);
            return;
        }
        mDelegate.onOpenDfuStateChanged(0);
        // The band's reply carries arg3: 0 maps to state 1 (opened), and any other value maps to 4
        // (failed).
        binder.openDFU(message -> mDelegate.onOpenDfuStateChanged(message.arg3 == 0 ? 1 : 4));
    }

    public void searchDfuTarget() {
        // Stops an earlier scan first, so two scanners never report into the same delegate.
        if (mScanner != null) {
            mScanner.stopScan();
        }
        mScanner = BluetoothScanner.create(new IBluetoothScannerDelegate() {
            @Override
            public void onScanResult(BluetoothScanner scanner, ScanResult result) {
                String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
                // Falls back to the device's cached name when the scan record is missing or has no
                // name.
                if (name == null) name = result.getDevice().getName();
                // The null check keeps only the first match, even if more results arrive before
                // the scan stops.
                if (mDfuTarg == null && isDfuTarget(name)) {
                    Logger.d("DFU target found: %s", name);
                    setDfuTarg(result.getDevice());
                    scanner.stopScan();
                }
            }

            @Override
            public void onScanStateChanged(BluetoothScanner scanner, int state) {
                if (state == BluetoothScanner.BluetoothScannerStateSearching) {
                    mDelegate.onScannerStateChanged(0);
                } else if (state == BluetoothScanner.BluetoothScannerStateStoped && mDfuTarg == null) {
                    mDelegate.onScannerStateChanged(3);
                }
            }
        });
        mScanner.startScan(SCAN_DURATION);
    }

    private boolean isDfuTarget(String name) {
        // Matches the watch's DFU advertising name, or the model-based name when one is given. An
        // empty dfuName is skipped so it cannot match an empty device name.
        return name != null && (name.equals(mTargetName) || (!TextUtils.isEmpty(mDfuName) && name.equals(mDfuName)));
    }

    /** 已知DFU目标（已在DFU模式的设备）时直接使用它 */
    public void setDfuTarg(BluetoothDevice dfuTarg) {
        mDfuTarg = dfuTarg;
        mDelegate.onScannerStateChanged(2);
    }

    public void onUpload(Context context, String filePath) {
        // With no target or no file, the upload is skipped with only a log line, and the delegate
        // is not told.
        if (mDfuTarg == null || TextUtils.isEmpty(filePath)) {
            Logger.w("DFU upload without target or file: %s", filePath);
            return;
        }
        // Registers the notification channel the DFU service posts its progress to, before the
        // service starts.
        DfuServiceInitiator.createDfuNotificationChannel(context);
        // The device address identifies the target. setKeepBond(false) and the buttonless secure
        // DFU option configure the Nordic library, and the zip at filePath is the firmware package
        // that DfuService uploads.
        new DfuServiceInitiator(mDfuTarg.getAddress())
                .setDeviceName(mDfuTarg.getName())
                .setKeepBond(false)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setZip(filePath)
                .start(context, DfuService.class);
    }
}
