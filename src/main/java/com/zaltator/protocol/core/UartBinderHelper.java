/*
 * Connects an activity's lifecycle to a bound BLE profile service and republishes the band's link
 * state to observers under VARNAME_CONNECTIONSTATE. State arrives by two routes: local broadcasts
 * from the service, handled by mUartStateReceiver, and connect-state events from the K6 proxy,
 * handled by the listener registered in getRcvConnectState. Both routes end in
 * updateUartConnectionState, which pushes a value through didSetKVO. The host calls
 * onMainActivityCreated, then onMainActivityStart, and finally onMainActivityDestroy. Connects,
 * settings and commands reach the service only while mUartService is set, and the subclass sets it
 * in initializeUartService.
 */
package com.zaltator.protocol.core;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ce.com.cenewbluesdk.entity.k6.K6_Action;
import ce.com.cenewbluesdk.entity.k6.K6_CESyncTime;
import ce.com.cenewbluesdk.proxy.BleFactory;
import ce.com.cenewbluesdk.proxy.K6BleDataResult;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.jkvo.JKVObservable;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportTotal;
import com.zaltator.protocol.s.setting.ReceiveSettingData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.TimeZone;

import org.litepal.LitePal;

public abstract class UartBinderHelper extends JKVObservable {

    /**
     * Limits the annotated ints to the four UART_PROFILE_* codes for lint checks; SOURCE retention
     * means the annotation is gone at runtime.
     */
    @IntDef({UART_PROFILE_CONNECTED, UART_PROFILE_DISCONNECTED, UART_PROFILE_CONNECTING, UART_PROFILE_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    @interface BHUartConnectionState {

    }

    /**
     * The state codes 20 to 23 are the values observers receive for VARNAME_CONNECTIONSTATE.
     */
    public static final int UART_PROFILE_CONNECTED = 20;

    public static final int UART_PROFILE_DISCONNECTED = 21;

    public static final int UART_PROFILE_CONNECTING = 22;

    public static final int UART_PROFILE_ERROR = 23;

    public static final String VARNAME_CONNECTIONSTATE = "VARNAME_CONNECTIONSTATE";

    /**
     * Only the is_S_OR_Z branch of updateUartConnectionState writes this field; isConnected,
     * isConnecting and getUartConnectionState read it.
     */
    @BHUartConnectionState
    private int mUartConnectionState = UART_PROFILE_DISCONNECTED;

    /**
     * Null means not bound; every guarded method tests this through isBondToUartService.
     */
    BleProfileService mUartService;

    //与服务绑定
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.e("与 UartService 服务断开：%s",name.getShortClassName());
            // Clearing the reference makes isBondToUartService false, so the next
            // onMainActivityStart binds again and addCommand returns 3 until then.
            mUartService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d("与 UartService 服务已绑定：%s",name.getShortClassName());
            // This must run first: checkUartConnection dereferences mUartService, so
            // initializeUartService has to leave it set.
            initializeUartService(service);

            //绑定成功后也要检查连接状态
            checkUartConnection(mUartService.getApplicationContext());
        }
    };

    /**
     * Turns the service's local broadcasts into state codes; it only receives them after
     * onMainActivityCreated has registered it.
     */
    private BroadcastReceiver mUartStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            switch (action) {
                case "com.zaltator.uart.ACTION_GATT_CONNECTING":
                    updateUartConnectionState(UART_PROFILE_CONNECTING);
                    break;
                case "com.zaltator.uart.ACTION_GATT_CONNECTED":
                    // No state change here: observers are not told CONNECTED until DEVICE_READY,
                    // when data can actually be exchanged.
                    Logger.d("onReceive: 手环已连接（但是还无法交换数据）");
                    break;
                case "com.zaltator.uart.ACTION_GATT_DEVICE_READY": {
                    Logger.d("onReceive: 手环已可以进行数据交换.");
                    final String deviceName = intent.getStringExtra("com.zaltator.uart.EXTRA_DEVICE_NAME");
                    final String deviceAddress = intent.getStringExtra("com.zaltator.uart.EXTRA_DEVICE_ADDRESS");

                    // The subclass hook runs before observers are told CONNECTED, so it sees the
                    // name and address first.
                    onProfileConnected(deviceName, deviceAddress);
                    updateUartConnectionState(UART_PROFILE_CONNECTED);
                    break;
                }
                case "com.zaltator.uart.ACTION_GATT_DISCONNECTED": {
                    Logger.d("onReceive: 手环连接断开.");
                    updateUartConnectionState(UART_PROFILE_DISCONNECTED);
                    break;
                }
                case "com.zaltator.ACTION_GATT_CONN_ERROR":  //错误连接
                    updateUartConnectionState(UART_PROFILE_ERROR);
                    break;
                // Service discovery and unsupported-device broadcasts change nothing.
                case "com.zaltator.uart.ACTION_GATT_SERVICES_DISCOVERED":
                case "com.zaltator.uart.ACTION_DEVICE_NOT_SUPPORTED":
                default:
            }
        }
    };


    /**
     * Holds the state reported by the K6 proxy; updateUartConnectionState publishes this instead
     * of its argument when is_S_OR_Z is false.
     */
    private int S_mUartConnectionState = UART_PROFILE_DISCONNECTED;
    public void onMainActivityCreated(Context context) {
        // Registers with the service's own filter, so only the actions that filter lists reach the
        // switch above.
        LocalBroadcastManager.getInstance(context).registerReceiver(mUartStateReceiver, BleProfileService.getUartIntentFilter());
    }

    public void onMainActivityStart(Context context) {
        // When already bound, the state is only rechecked; otherwise onServiceConnected runs the
        // check once binding completes.
        if (isBondToUartService()) {
            checkUartConnection(context);
        } else {
            bindUartService(context);
        }

        getRcvConnectState();
    }

    public void onMainActivityStop(Context context){

    }

    public void onMainActivityDestroy(Context context) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mUartStateReceiver);
            if (isBondToUartService()) {
                // unbindService throws if the connection is not bound, and the surrounding catch
                // prints such failures instead of rethrowing them.
                context.unbindService(mServiceConnection);
                mUartService = null;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }


    private boolean isBondToUartService() {
        return mUartService != null;
    }

    /**
     * Binds with BIND_AUTO_CREATE in both branches; the only difference is whether the service is
     * explicitly started first.
     */
    private void bindUartService(Context context) {
        final Class<? extends BleProfileService> uartServiceClazz = getBindServiceClazz();

        if (ProtocolUtils.checkServiceRunning(context, BleProfileService.getServiceName(uartServiceClazz))) {
            Logger.d("%s正在运行，绑定到该服务",uartServiceClazz.getSimpleName());
            context.bindService(new Intent(context, uartServiceClazz), mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Logger.d("%s没有运行，先启动服务，然后绑定到该服务",uartServiceClazz.getSimpleName());
            Intent svc = new Intent(context, uartServiceClazz);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a service started while the app may be in the background must be
                // started as a foreground service.
                context.startForegroundService(svc);
            } else {
                context.startService(svc);
            }
            // Because the service is started as well as bound, unbinding in onMainActivityDestroy
            // does not by itself stop it.
            context.bindService(svc, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Requires a bound service, since mUartService is used without a null check; when connected,
     * it drops queued commands before publishing CONNECTED.
     */
    public void checkUartConnection(Context context) {
        if (mUartService.isConnected()) {
            mUartService.clearCommandQueue();
            updateUartConnectionState(UART_PROFILE_CONNECTED);
        } else {
            updateUartConnectionState(UART_PROFILE_DISCONNECTED);
        }
    }


    /**
     * With is_S_OR_Z true, the argument is stored and published. Otherwise the argument is ignored
     * and the K6-tracked value is published: a GATT_DISCONNECTED broadcast while
     * S_mUartConnectionState is CONNECTED still sends CONNECTED (20) to observers, and
     * mUartConnectionState keeps its old value.
     */
    private void updateUartConnectionState(@BHUartConnectionState int connectionState) {
        if(S_Tools.is_S_OR_Z){
            mUartConnectionState = connectionState;
            didSetKVO(VARNAME_CONNECTIONSTATE, mUartConnectionState);
        }else{
            didSetKVO(VARNAME_CONNECTIONSTATE, S_mUartConnectionState);
        }
    }

    private void getRcvConnectState(){
        BleFactory.getInstance().getK6Proxy().getK6AnalysiDevManager().addBleDataResultListner("RCVD_BLUE_CONNECT_STATE_CHANGE", new K6BleDataResult<Integer>() {
            @Override
            public boolean bleDataResult(Integer state) {
                // On connect it sets the state first, then sends pair-finish with 0x01, a
                // mixed-info request, enables Gs data transfer, and sends the language and the
                // time.
                if(state==K6_Action.RCVD.BLUE_CONNECTED){
                    S_mUartConnectionState = UART_PROFILE_CONNECTED;
                    updateUartConnectionState(UART_PROFILE_CONNECTED);

                    BleFactory.getInstance().getK6Proxy().getSendHelper().sendDevicePairFinish((byte) 0x01);

                    BleFactory.getInstance().getK6Proxy().getSendHelper().sendGetMixInfo();

                    BleFactory.getInstance().getK6Proxy().getSendHelper().setEnableGsDataTrans(true);

                    S_DataManager.getInstance().sendLanguageSetting();

                    int timeFormat;
                    ReceiveSettingData receiveSettingData = S_DataManager.getInstance().getRecSettingData();
                    if(receiveSettingData!=null){
                        // Uses the time format from the last received settings; it falls back to 1
                        // when no settings have been received.
                        timeFormat = receiveSettingData.timeFormat;
                    }else{
                        timeFormat = 1;
                    }

                    // getOffset returns milliseconds and includes daylight saving at that instant;
                    // for a UTC+8 zone it passes 28800000.
                    S_DataManager.getInstance().getSendDataManager().sendTime(new K6_CESyncTime(System.currentTimeMillis(), TimeZone.getDefault().getOffset(System.currentTimeMillis()), (byte) timeFormat));

                    // Takes the newest SportTotal by startime; with an empty table
                    // S_Tools.startTime stays unchanged.
                    SportTotal sportTotal = LitePal.order("startime desc").findFirst(SportTotal.class);
                    if(sportTotal!=null){
                        S_Tools.startTime = sportTotal.getStarTime();
                    }

                }else if(state==K6_Action.RCVD.BLUE_CONNECTING){
                    S_mUartConnectionState = UART_PROFILE_CONNECTING;
                    updateUartConnectionState(UART_PROFILE_CONNECTING);
                }else if(state==K6_Action.RCVD.BLUE_DISCONNECT){
                    S_mUartConnectionState = UART_PROFILE_DISCONNECTED;
                    updateUartConnectionState(UART_PROFILE_DISCONNECTED);
                }
                return false;
            }
        });
    }

    /**
     * Connects to the Uart service
     *
     * @param deviceAddress 设备地址
     */
    public void connect(final String deviceAddress) {
        // Both guards only log and return, so a call while unbound or with an empty address does
        // nothing.
        if (!isBondToUartService()) {
            Logger.d("Not bond to the UartService.");
            return;
        }
        if (TextUtils.isEmpty(deviceAddress)) {
            Logger.d("The deviceAddress is null.");
            return;
        }
        mUartService.connect(deviceAddress);
    }

    /**
     * 连接指定的设备
     */
    public void connect(@NonNull final BluetoothDevice bindDevice) {
        if (!isBondToUartService()) {
            Logger.d("Not bond to the UartService.");
            return;
        }

        mUartService.connect(bindDevice);
    }

    public void disconnect() {
        if (!isBondToUartService())
            return;

        // While connected it only asks the service to disconnect, so no state is published here.
        if (isConnected()) {
            mUartService.disconnect();
        } else if (isConnecting()) {
            mUartService.disconnect();
            // A disconnect during connecting publishes DISCONNECTED at once; when neither
            // connected nor connecting, nothing happens.
            updateUartConnectionState(UART_PROFILE_DISCONNECTED);
        }
    }

    /**
     * 设置开关连接设备
     */
    public void setAutoConnect(boolean toggle) {
        if (isBondToUartService()) {
            mUartService.setAutoConnect(toggle);
        }
    }


    /**
     * 是否正在同步
     */
    public boolean isSyncingData() {
        // Returns false while unbound instead of asking the service.
        if(isBondToUartService()) {
            return mUartService.isSyncingData();
        }
        return false;
    }

    public void stopSynchronizeData() {
        if (isBondToUartService()) {
            // Stopping a sync consists only of dropping the pending command queue; it does nothing
            // while unbound.
            mUartService.clearCommandQueue();
            Logger.d("Trying to stop synchronize data.");
        }
    }

    public boolean isConnecting() {
        // Reflects only mUartConnectionState, so it is true only after an is_S_OR_Z update set
        // CONNECTING.
        return mUartConnectionState == UART_PROFILE_CONNECTING;
    }

    public boolean isConnected() {
        return mUartConnectionState == UART_PROFILE_CONNECTED;
    }

    @BHUartConnectionState
    public int getUartConnectionState() {
        return mUartConnectionState;
    }

    public void setUartConnectionState(){
        // Requires a bound service; it tells the service to mark itself disconnected and publishes
        // nothing here.
        mUartService.setDisconnected();
    }


    void setNotifyListener(IBHNotifyIndication notifyIndication) {
        // The listener is not kept when unbound, so calling this before binding completes has no
        // effect.
        if (isBondToUartService()) {
            mUartService.setOnNotifyIndication(notifyIndication);
        }
    }


    /**
     * 监听设备连接状态
     */
    public void observeConnectionState(final JKVObserver observer) {
        // The observer is notified through didSetKVO on every updateUartConnectionState call.
        addObserverForKey(observer, VARNAME_CONNECTIONSTATE);
    }

    public void cancelObserveConnectionState(JKVObserver observer) {
        removeObserver(observer, VARNAME_CONNECTIONSTATE);
    }

    /**
     * 添加命令
     * @return 0x03：未绑定到服务，否则为服务返回的结果
     */
    public int addCommand(int enqueueFlag, BHCommandHolder command) {
        // Returns 0x03 when no service is bound; otherwise it returns whatever the service's
        // addCommand reports.
        return mUartService == null ? 3 : mUartService.addCommand(enqueueFlag, command);
    }

    /**
     * This class is used both for the running-service check and for the start and bind Intent.
     */
    protected abstract Class<? extends BleProfileService> getBindServiceClazz();

    /**
     * Called from onServiceConnected with the service's binder; it must set mUartService before
     * checkUartConnection runs.
     */
    protected abstract void initializeUartService(IBinder service);

    /**
     * Empty by default; it runs on DEVICE_READY, before CONNECTED is published.
     */
    protected void onProfileConnected(final String deviceName, final String deviceAddress) {

    }
}
