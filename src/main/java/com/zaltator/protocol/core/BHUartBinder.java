/*
 * Keeps a single app-wide binder that ties the phone to the watch's UART service (BHUartService)
 * and turns each device request into a queued command. On a connection check it reads the last
 * recorded device and reconnects. It can connect straight away, connect through S_DataManager, or
 * first scan for the device. Each read/write method builds a command holder with BHCommandsFactory
 * and hands it to the inherited addCommand with a flag, returning addCommand's int. The flag is
 * NORMAL for most reads and sends, FIRST for writes and one-shot actions, and SYNCCHECK or CLEAR
 * for two special cases.
 */
package com.zaltator.protocol.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BHUartBinder extends UartBinderHelper {
    /**
     * Created lazily on the first getInstance call; every later call returns this same object.
     */
    private static BHUartBinder ourInstance;

    public static BHUartBinder getInstance() {
        if (ourInstance == null) {
            ourInstance = new BHUartBinder();
        }
        return ourInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain a binder.
     */
    private BHUartBinder() {
    }

    /**
     * These four lifecycle overrides only delegate to UartBinderHelper and add no behaviour of
     * their own.
     */
    @Override
    public void onMainActivityCreated(Context context) {
        super.onMainActivityCreated(context);
    }

    @Override
    public void onMainActivityStart(Context context) {
        super.onMainActivityStart(context);
    }

    @Override
    public void onMainActivityStop(Context context) {
        super.onMainActivityStop(context);
    }

    @Override
    public void onMainActivityDestroy(Context context) {
        super.onMainActivityDestroy(context);
    }

    /**
     * Names the service class to bind; it must agree with initializeUartService, which casts the
     * returned binder to BHUartService's binder type.
     */
    @Override
    protected Class<? extends BleProfileService> getBindServiceClazz() {
        return BHUartService.class;
    }

    @Override
    protected void initializeUartService(IBinder service) {
        // The cast holds only because BHUartService.onBind returns a BHUartLocalBinder; binding
        // any other service here would throw ClassCastException.
        mUartService = ((BHUartService.BHUartLocalBinder) service).getService();
    }

    /**
     * 检查设备连接状态
     */
    @Override
    public void checkUartConnection(final Context context) {
        // The base check runs first, and the recorded-device reconnect below is only tried when it
        // leaves the link disconnected.
        super.checkUartConnection(context);

        if (!isConnected()) {
            BHDeviceInfoExtension recentDeviceExtension = null;
            // When is_S_OR_Z is false, device info is rebuilt from the stored context each time;
            // otherwise the copy cached in BHDataManager is reused, which may be null and then
            // skips reconnecting silently.
            if (!S_Tools.is_S_OR_Z) {
                recentDeviceExtension = BHDeviceInfoExtension.newInstance(BHDataManager.getInstance().mContext);
            } else {
                recentDeviceExtension = BHDataManager.getInstance().deviceInfoExtension;
            }
            if (recentDeviceExtension != null) {
                final String deviceAddress = recentDeviceExtension.getMacAddress();
                final String deviceName = recentDeviceExtension.getDeviceName();
                // Both MAC and name are required: the address selects the device and the name is
                // the scan filter in reconnectWithScanning.
                if (!TextUtils.isEmpty(deviceAddress) && !TextUtils.isEmpty(deviceName)) {
                    Logger.d("发现已记录设备：%s-%s", deviceName, deviceAddress);
                    if (!S_Tools.is_S_OR_Z) {
                        // In this mode the whole connect is handed to S_DataManager and the
                        // BootHelper rescan flag is neither read nor cleared.
                        S_DataManager.getInstance().connectDev(deviceAddress);
                    } else {
                        if (BootHelper.isNeedsReScanning(context)) {
                            Logger.d("reconnect with scanning");
                            reconnectWithScanning(deviceName, deviceAddress);
                            // The flag is cleared as soon as the scan starts, not when it ends, so
                            // any later check in this session connects directly even if this scan
                            // finds nothing.
                            BootHelper.setNeedsReScanning(context, false);
                        } else {
                            Logger.d("reconnect directly");
                            connect(deviceAddress);
                        }
                    }
                } else {
                    Logger.d("没有发现已记录的设备。");
                }
            }
        }
    }

    /**
     * Passes address before name, the reverse of this method's parameter order, to match
     * onConnectDevice.
     */
    @Override
    protected void onProfileConnected(String deviceName, String deviceAddress) {
        //连接成功
        BHDataManager.getInstance().onConnectDevice(deviceAddress, deviceName);
    }

    // 关机连接处理
    // 关机重开, 手机连接用户最近一个设备，并未成功，所以这里需要扫描到该设备之后，再尝试连接
    private void reconnectWithScanning(@NonNull String deviceName, @NonNull final String deviceAddress) {
        // Either path ends in exactly one connect: a matching result connects at once, and a
        // stopped scan with no match still falls back to connecting blind.
        IBluetoothScannerDelegate scannerDelegate = new IBluetoothScannerDelegate() {
            // Per-scan state shared by both callbacks; it is a field of this anonymous delegate,
            // so each scan starts with false.
            boolean hasResult = false;

            @Override
            public void onScanStateChanged(BluetoothScanner bluetoothScanner, int state) {
                // 1: 扫描结束
                if (state == BluetoothScanner.BluetoothScannerStateStoped) {
                    if (!hasResult) {
                        // 如果没有扫描到设备，也尝试直接自动去连接
                        connect(deviceAddress);
                    }
                }
            }

            @Override
            public void onScanResult(BluetoothScanner bluetoothScanner, ScanResult scanResult) {
                BluetoothDevice device = scanResult.getDevice();
                // The scanner is already filtered by name, so the address check picks the one
                // recorded watch among devices sharing that name.
                if (deviceAddress.equals(device.getAddress())) {
                    Logger.d("关机扫描到的蓝牙地址" + deviceAddress);
                    // Set before stopScan so that the stopped-state callback, whenever it arrives,
                    // sees a result and does not issue a second connect.
                    hasResult = true;
                    bluetoothScanner.stopScan();
                    connect(deviceAddress);
                }
            }
        };
        // The duration passed is 10 * 1000 = 10000; if nothing matches within it, the stopped
        // callback performs the fallback connect.
        BluetoothScanner.create(deviceName, scannerDelegate)
                .startScan(10 * 1000);
    }


    /**
     * Reads like this one use the NORMAL flag, while the matching writes below use FIRST.
     */
    int readDeviceTime(ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createReadDateCMD(callback));
    }

    int writeDeviceTime(byte[] data, ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_FIRST,
                BHCommandsFactory.createWriteDateCMD(data, callback));
    }

    int writeDeviceWeather(byte[] data, ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_FIRST,
                BHCommandsFactory.createWriteWeatherInfoCMD(data, callback));
    }

    int writeDevice24HourWeather(byte[] data, ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_FIRST,
                BHCommandsFactory.createWriteWeather24HourCMD(data, callback));
    }

    int writeDeviceAgpsInto(byte sportType, ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_FIRST,
                BHCommandsFactory.createAgpsEnterIntoCMD(sportType, callback));
    }

    int writeDeviceAgpsClose(ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_FIRST,
                BHCommandsFactory.createAgpsCloseCMD(callback));
    }

    int readAlarmsInfo(ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createReadAlarmCMD(callback));
    }

    /**
     * Same alarm-read command as readAlarmsInfo, but queued with the SYNCCHECK flag instead of
     * NORMAL.
     */
    int readAlarmsInfoWithSyncingCheck(ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_SYNCCHECK,
                BHCommandsFactory.createReadAlarmCMD(callback));
    }

    int writeAlarmsInfo(byte[] data, ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_FIRST,
                BHCommandsFactory.createWriteAlarmCMD(data, callback));
    }

    int readUserInfo(ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createReadUserInfoCMD(callback));
    }

    int writeUserInfo(byte[] data, ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_FIRST,
                BHCommandsFactory.createWriteUserInfoCMD(data, callback));
    }

    int readDrinkInfo(ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createReadDrinkInfoCMD(callback));
    }

    /**
     * Counterpart of readDrinkInfo; the data bytes go to the factory as given, with no length
     * check here.
     */
    int writeDrikInfo(byte[] data, ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_FIRST,
                BHCommandsFactory.createWriteDrinkInfoCMD(data, callback));
    }

    int readDeviceInfo(ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createReadDeviceInfoCMD(callback));
    }

    int readFlashRecordDate(ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createReadRecordDateCMD(callback));
    }

    int readSportTotalInfo(byte type, ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createReadSportTotalInfoCMD(type, callback));
    }

    int readStepsInfo(byte type, ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createReadSportWalkInfoCMD(type, callback));
    }

    int readHeartRateInfo(byte type, ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createReadSportHeartInfoCMD(type, callback));
    }

    int readSleepInfo(byte type, ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createReadSportSleepInfoCMD(type, callback));
    }

    int readExerciseInfo(byte type, ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createReadExerciseInfoCMD(type, callback));
    }

    int readInstantMeasureInfo(ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createInstantMeasureCMD(callback));
    }

    int readHeartInfo(ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.creatHeartTestCMD(callback));
    }

    int readBlootIndo(ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.creatBlootTestCMD(callback));
    }

    /**
     * The only request queued with the CLEAR flag.
     */
    int unbondDevice(ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_CLEAR,
                BHCommandsFactory.createUnbondDeviceCMD(callback));
    }

    /**
     * From here on the methods are public, unlike the package-private ones above.
     */
    public int openDFU(ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.craeteOpenDFUCMD(callback));
    }

    public int sendCallNotification(byte[] data, ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createCallingNotifyCMD(data, callback));
    }

    public int sendMessageNotification(byte[] data, ICommandCallback callback) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createMessageNotifyCMD(data, callback));
    }

    /**
     * This and the following one-shot actions take no callback, so the caller only receives
     * addCommand's return value.
     */
    public int openGps() {
        return addCommand(BHCommandManager.COMMAND_FLAG_FIRST, BHCommandsFactory.createOpenGpsCmd());
    }

    public int stopGps() {
        return addCommand(BHCommandManager.COMMAND_FLAG_FIRST, BHCommandsFactory.createStopGpsCmd());
    }

    public int findDevice() {
        return addCommand(BHCommandManager.COMMAND_FLAG_FIRST, BHCommandsFactory.createFindDeviceCmd());
    }

    public int sendPhotograph(ICommandCallback callback, boolean isShow) {
        return addCommand(BHCommandManager.COMMAND_FLAG_NORMAL,
                BHCommandsFactory.createPhotographCMD(callback, isShow));
    }

    /**
     * Queued with FIRST, like the device writes, and without a callback.
     */
    public int sendRestoreFactory(){
        return addCommand(BHCommandManager.COMMAND_FLAG_FIRST,BHCommandsFactory.createResroreFactoryCMD());
    }
}
