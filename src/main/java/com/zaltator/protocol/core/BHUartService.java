/*
 * Runs the BLE profile service for the watch and forwards phone events to it. Call and message
 * broadcasts become notify commands or S_DataManager notices, depending on S_Tools.is_S_OR_Z.
 * Weather broadcasts and service starts trigger a weather query. Once BLE notifications are
 * enabled, it sends a connect handshake, and only the watch's reply marks the device ready or not
 * supported. Receivers are registered in onCreate and unregistered in onDestroy, and BHUartBinder
 * reaches this instance through BHUartLocalBinder.
 */
package com.zaltator.protocol.core;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import app.ralnovan.ancs.AncsService;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.extension.BHWaitingAction;
import com.zaltator.protocol.features.weather.BHWeatherTask;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.util.StringUtils;

import java.io.UnsupportedEncodingException;

public class BHUartService extends BleProfileService {
    @Override
    public IBinder onBind(Intent intent) {
        return new BHUartLocalBinder();
    }

    /**
     * Broadcasts are dropped while BHDataManager holds a valid waiting action, so notifications
     * are not forwarded during that window.
     */
    private BroadcastReceiver mNotifyBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long currentTimeMillis = System.currentTimeMillis();
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            BHWaitingAction waitingAction = BHDataManager.getInstance().mWaitingAction;
            if (waitingAction != null && waitingAction.isValid()) {
                return;
            }

            if (S_Tools.is_S_OR_Z) {
                // Path that builds and queues raw notify commands itself; the else branch below
                // delegates to S_DataManager instead.
                String text = intent.getStringExtra("app.ralnovan.ancs.EXTRA_NOTIFICATION_TEXT");
                if (TextUtils.isEmpty(text)) {
                    return;
                }

                // 3秒钟内不响应同个通知，避免重复
                if (message.equals(text) && currentTimeMillis - mLastIncomingMessageTime < 3000) {
                    return;
                }

                try {
                    byte[] bytes = text.getBytes("UTF-8");
                    switch (intent.getAction()) {
                        case "app.ralnovan.ancs.action.calling":
                            // Payloads longer than the per-type limit are cut to that many UTF-8
                            // bytes before becoming a command.
                            if (bytes.length > BHCommands.CALLNOTIFY_MAX){
                                bytes = StringUtils.subByte(bytes, 0, BHCommands.CALLNOTIFY_MAX);
                            }
                            if(null==bytes){
                                return;
                            }
                            // No callback is given, so the result of this notify command is not
                            // observed.
                            BHCommandHolder cmd = BHCommandsFactory.createCallingNotifyCMD(bytes, null);
                            addCommand(BHCommandManager.COMMAND_FLAG_NORMAL, cmd);
                            break;
                        case "app.ralnovan.ancs.action.message":
                            if (bytes.length > BHCommands.MSGNOTIFY_MAX) {
                                bytes = StringUtils.subByte(bytes, 0, BHCommands.MSGNOTIFY_MAX);
                            }
                            if (null == bytes) {
                                return;
                            }
                            BHCommandHolder cmd2 = BHCommandsFactory.createMessageNotifyCMD(bytes, null);
                            addCommand(BHCommandManager.COMMAND_FLAG_NORMAL, cmd2);
                            break;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Recorded after any action that carried non-empty text, even one not matched by
                // the switch above, so such text also counts toward the 3-second duplicate check.
                mLastIncomingMessageTime = System.currentTimeMillis();
                message = text;
            } else {
                switch (intent.getAction()) {
                    case "app.ralnovan.ancs.action.message":
                        String title = intent.getStringExtra("app.ralnovan.ancs.EXTRA_NOTIFICATION_S_TITLE");
                        String content = intent.getStringExtra("app.ralnovan.ancs.EXTRA_NOTIFICATION_S_TEXT");
                        // Falls back to 13 when the broadcast carries no type, before mapping to
                        // the watch's notification type.
                        int type = intent.getIntExtra("app.ralnovan.ancs.EXTRA_NOTIFICATION_S_TYPE", 13);
                        S_DataManager.getInstance().sendMessage_notice(title, content, S_Tools.getS_notifiactionType(type));
                        break;
                    case "app.ralnovan.ancs.action.calling":
                        // This local variable shadows the message field, so the is_S_OR_Z
                        // duplicate check is not updated on this path.
                        String message = intent.getStringExtra("app.ralnovan.ancs.EXTRA_NOTIFICATION_TEXT");
                        String appId = "";
                        // Calls go out with an empty app id and the fixed type 1.
                        S_DataManager.getInstance().sendMessage_notice(appId, message, (byte) 1);
                        break;
                    case "app.ralnovan.ancs.action.end.call":
                        //结束手表通话
                        S_DataManager.getInstance().endWatchCall();
                        break;
                }
            }

        }
    };
    /**---------------最后一条来电显示数据是否为相同来电----------------**/
    private long mLastIncomingMessageTime = 0;
    private String message = "";
    /**----------天气请求----------------**/
    //天气后台请求
    private BHWeatherTask mWeatherTask;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("BHUartService    注册监听");
        // 启动监听通知栏
        final Intent intent = new Intent(this, NotificationCollectorMonitorService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a background app must start this service with startForegroundService.
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // 来电显示、短信
        registerAppReceiver(mNotifyBroadcastReceiver, AncsService.getNotifyIntentFilter());

        // 天气
        // 注册广播：天气后台请求
        registerAppReceiver(mWeatherUpdateReceiver, BHWeatherTask.getIntentFilter());

        mWeatherTask = new BHWeatherTask(this);
    }

    /**
     * On Android 13 and later, receivers are registered as not exported, so only this app and the
     * system can deliver to them.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("onStartCommand");
        // Every start request, not only the first, triggers a weather query.
        if (mWeatherTask != null) {
            mWeatherTask.performQueryWeather();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers must be unregistered here because onCreate registered them on this
        // service's context.
        this.unregisterReceiver(mNotifyBroadcastReceiver);
        unregisterReceiver(mWeatherUpdateReceiver);
        Logger.d("BHUartService   注销监听");

    }

    /**
     * The device is not reported ready at this point; readiness waits for the watch's reply to the
     * handshake queued by bindAppOSType.
     */
    @Override
    public void onNotificationEnabled(BluetoothDevice device) {
        super.onNotificationEnabled(device);
        // bind app os type
        bindAppOSType();
    }

    protected void bindAppOSType() {
        // Queued with FIRST, and its reply is handled by bindAappCallback.
        addCommand(BHCommandManager.COMMAND_FLAG_FIRST, BHCommandsFactory.createConnectCMD(bindAappCallback));
    }

    private void bindAppResult(boolean isMatched) {
        if (isMatched) {
            // Both outcomes report mBluetoothDevice, the device held by BleProfileService.
            onDeviceReady(mBluetoothDevice);
        } else {
            onDeviceNotSupported(mBluetoothDevice);
        }
    }

    /**
     * Only replies with what == 1 are acted on: an arg3 of 0 (taken as a byte) means the watch
     * accepted the connection type, any other value means it is not supported, and other what
     * values are ignored.
     */
    private ICommandCallback bindAappCallback = new ICommandCallback() {
        @Override
        public void onCommandCallBack(BHMessage message) {
            int type = message.what;
            byte result = (byte) message.arg3;
            if (type == 1) {
                if (result == 0) {
                    Logger.d("onCommandCallBack: 连接方式匹配成功");
                    bindAppResult(true);
                } else {
                    Logger.d("onCommandCallBack: 连接方式匹配失败");
                    bindAppResult(false);
                }
            }
        }
    };


    /**
     * 天气更新通知
     */
    private BroadcastReceiver mWeatherUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the query-weather action is acted on; any other action let through by the
            // filter is ignored.
            if ("com.zaltator.protocol.features.weather.ACTION_QUERY_WEATHER".equals(intent.getAction())) {
                Logger.d("mWeatherUpdateReceiver");
                if (mWeatherTask != null) {
                    mWeatherTask.performQueryWeather();
                }
            }
        }
    };

    /**
     * Returned from onBind; BHUartBinder.initializeUartService casts to this class to get the
     * running service.
     */
    public class BHUartLocalBinder extends LocalBinder {
        public BHUartService getService() {
            return BHUartService.this;
        }
    }
}
