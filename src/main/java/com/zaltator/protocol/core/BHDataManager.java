/*
 * Keeps the phone-side copy of a band's settings and daily health data in step with the device,
 * and reacts to commands the band pushes on its own. Callers use one shared instance. init must
 * run first, because almost every path uses mContext or mTimeStampManager. onMainActivityCreated
 * registers receivers and restores cached state on a background thread. onMainActivityStart or
 * onConnectDevice then send a batch of reads through BHUartBinder. Replies come back through
 * ReadingCallback, which parses them into the today/extension fields, stores daily records through
 * BHSQLiteOpenHelper and publishes them with didSetKVO. Write results come back through
 * WritingCallback, which posts success or failure notifications and commits the pending temp
 * value, while unsolicited band messages (GPS, camera, music, call hang-up, one-off measurements)
 * arrive in onNotifyDataReceived.
 */
package com.zaltator.protocol.core;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.internal.telephony.ITelephony;
import com.zaltator.protocol.BHUserPreference;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.data.BHAlarmsInfo;
import com.zaltator.protocol.data.BHDeviceDateModel;
import com.zaltator.protocol.data.BHDrinkInfo;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHGpsControlData;
import com.zaltator.protocol.data.BHGpsTypeData;
import com.zaltator.protocol.data.BHHeartInfo;
import com.zaltator.protocol.data.BHInstantMeasureBloodInfo;
import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.data.BHStepsInfo;
import com.zaltator.protocol.data.BHStoreDateInfo;
import com.zaltator.protocol.data.BHStoreDateItem;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.data.BloodInfo;
import com.zaltator.protocol.data.HeartReatInfo;
import com.zaltator.protocol.data.NoticePersonalInfo;
import com.zaltator.protocol.data.OnceDetectionInfo;
import com.zaltator.protocol.data.SynchronizeHelper;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.extension.BHDrinkInfoExtension;
import com.zaltator.protocol.extension.BHUserInfoExtension;
import com.zaltator.protocol.extension.BHWaitingAction;
import com.zaltator.protocol.features.playcontrol.BHPlayControlData;
import com.zaltator.protocol.features.playcontrol.BHPlayControlHelper;
import com.zaltator.protocol.features.weather.BHWeatherTask;
import com.zaltator.protocol.features.weather.Weather24Hour;
import com.zaltator.protocol.features.weather.WeatherChangedReceiver;
import com.zaltator.protocol.features.weather.WeatherData;
import com.zaltator.protocol.features.weather.WeatherInfo;
import com.zaltator.protocol.googlefit.GoogleFitSync;
import com.zaltator.protocol.jkvo.JKVObservable;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.manager.BHAlarmTaskManager;
import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.receiver.BHGpsReceiver;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.util.CommandName;
import com.zaltator.protocol.util.NoticeUtils;
import com.zaltator.protocol.util.TimeUtils;

import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.LitePal;

/**
 * Observers subscribe per string key through the JKVObservable base, and didSetKVO pushes the new
 * object to everyone registered under that key. Implementing IBHNotifyIndication is what lets this
 * instance be installed as the binder's notify listener in onMainActivityCreated and
 * onConnectDevice.
 */
public class BHDataManager extends JKVObservable implements IBHNotifyIndication {

    /**
     * These strings are the keys passed both to didSetKVO and to the addObserver helpers at the
     * bottom of the class, so a publisher and its observers only meet if they use the same
     * constant.
     */
    public static final String VAR_USER_INFO                    = "UserInfo";
    public static final String VAR_DRINK_INFO                   = "DrinkInfo";
    public static final String VAR_DEVICE_INFO                  = "DeviceInfo";
    public static final String VAR_ALARMS_INFO                  = "AlarmsInfo";
    public static final String VAR_TODAY_TOTAL                  = "BHDataManager:todayTotalInfo";
    public static final String VAR_TODAY_STEPS                  = "BHDataManager:todayStepsInfo";
    public static final String VAR_TODAY_EXERCISE               = "ExerciseInfo";
    public static final String VAR_TODAY_SLEEP                  = "SleepAction";
    public static final String VAR_TODAY_HEART_RATE             = "WalkHeart";
    public static final String VAR_INSTANT_MEASURE_INFO         = "InstantMeasureInfo";
    public static final String VAR_DETECTION_HEART_END          = "detectionEndHeartInfo";
    public static final String VAR_DETECTION_BLOOD_END          = "detectionEndBloodInfo";

    /**
     * Shared by the installed-app scan and every GoogleFitSync upload, so at most four of those
     * jobs run at once and the rest wait in the executor's queue.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(4);

    public static final boolean isLog = false;

    /**
     * Tolerance used by isNeedSyncDeviceTime; for example, a stored device time 45,000 ms away
     * from the phone clock exceeds 30,000 and triggers a time write, while a 20,000 ms gap does
     * not.
     */
    private static final long MAX_TIME_DIFF = 30 * 1000;

    // 保存手环设备时间到app内存缓存中
    private static final String OBSERVABLE_VAR_DEVICETIME       = "DeviceTime";

    // Extension

    public BHUserInfoExtension      userInfoExtension;
    /**
     * The extension objects stay null until resumeData's background thread or readDataFromDevice
     * creates them; updateUserInfo, updateDrinkInfo, getHourDistance, getHourCalories and
     * onRemoveDeviceSuccess dereference them with no null check, so those paths assume creation
     * already happened.
     */
    public BHDrinkInfoExtension     drinkInfoExtension;
    public BHDeviceInfoExtension    deviceInfoExtension;
    /**
     * Rebuilt from mContext on every resumeData run; writeWeatherFull and writeWeather24Hour
     * silently do nothing while these are still null.
     */
    public WeatherInfo weatherInfo;
    public Weather24Hour weather24Hour;
    public BHAlarmsInfo             alarmsInfo;
    public BHInstantMeasureBloodInfo instantMeasureBloodInfo;

    /**
     * Filled by the updateToday* methods, either from device replies or from the database on
     * restore, and reset to null by onDateChanged, so readers must expect null early in the day or
     * before the first sync.
     */
    @Nullable public BHTotalSportInfo       todayTotalInfo;
    @Nullable public BHStepsInfo            todayStepsInfo;
    @Nullable public BHExerciseInfo         todayExerciseInfo;
    @Nullable public BHHeartInfo            todayHeartRateInfo;
    @Nullable public BHSleepInfo            todaySleepInfo;

    // 保存手环时间，正常应该与APP时间保持一致
    private BHDeviceDateModel deviceTimeInfo;
    /**
     * Created in init; readDataFromDevice calls isNeedReadOldSport on it without a null check, so
     * init has to precede onMainActivityStart and onConnectDevice.
     */
    private BHTimeStampManager mTimeStampManager;

    // Data reading/writing callbacks

    private final ReadingCallback mReadingCallback = new ReadingCallback();
    /**
     * A single reading and a single writing callback serve every command; each one tells replies
     * apart by msg.what, so a new command type needs a branch there, not a new callback.
     */
    private final WritingCallback mWritingCallback = new WritingCallback();

    // Transient data

    private byte[] tempAlarmsBytes;
    /**
     * Pending values held between sending a write and getting its reply; WritingCallback applies
     * them only on a zero result and then nulls them, so two overlapping saves of the same kind
     * share one slot.
     */
    private BHUserInfo tempUserInfo;
    private BHDrinkInfo tempDrinkInfo;

    // Connection state

    boolean isSynchronizing;
    /**
     * Gate for readDataFromDevice: it flips to false when a sync batch starts and only
     * resetSyncFlag turns it back on, so repeated starts without a reset send nothing.
     */
    private boolean mNeedsSyncing = true;
    public Context mContext;

    private boolean isBroadcast = false;

    /**
     * Set from onMainActivityCreated; it selects which GPS-control branch onNotifyDataReceived
     * takes, and when true the installed-app upload in readDataFromDevice is skipped.
     */
    private boolean isAbyx;

    // Waitings

    @Nullable
    public BHWaitingAction mWaitingAction;
    /**
     * Static count of ACTION_BLE_133_SERVICE broadcasts, compared by bleReceiver with
     * BleManager.ble133Count.
     */
    private static int ble_133 = 0;

    // Singleton

    private static final Object sSync = new Object();
    /**
     * Created lazily and only under the sSync lock in getInstance, so concurrent first calls still
     * produce one instance.
     */
    private static BHDataManager ourInstance = null;

    private WeatherChangedReceiver  weatherChangedReceiver  = new WeatherChangedReceiver();
    /**
     * Registered with BHAlarmTaskManager's date-change filter, but it reacts only to the one
     * custom action string checked below; any other action delivered through that filter is
     * ignored.
     */
    private BroadcastReceiver       dateChangedReceiver     = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // 日期变化，会话清理并重置状态。
                if (action.equals("com.zaltator.ACTION_NOTIFY_DATE_CHANGED")) {
                    onDateChanged();

                    // 日期变化，重置闹钟提醒任务。
                    BHAlarmTaskManager.getInstance(mContext).start();
                }
            }
        }
    };

    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(BHDataManager.ACTION_BLE_133_SERVICE)) {
                    ble_133++;
                    Logger.d("ACTION_BLE_133_SERVICE   ble_133==" + ble_133+"   BleManager.ble133Count=="+BleManager.ble133Count);
                    // When the count matches, the binder is torn down and brought back up through
                    // the same three lifecycle calls an activity would make, in destroy, create,
                    // start order, so its connection state is rebuilt from scratch.
                    if (ble_133==BleManager.ble133Count) {
                        // 收到次数达到阈值，重启服务
                        BHUartBinder.getInstance().onMainActivityDestroy(mContext);
                        BHUartBinder.getInstance().onMainActivityCreated(mContext);
                        BHUartBinder.getInstance().onMainActivityStart(mContext);
                    }else{
                        // 未达到阈值，重置计数
                        ble_133 = 0;
                    }
                }
            }
        }
    };

    private Handler TimerHandler = new Handler();
    /**
     * Periodic reconnect check: first posted two minutes after onMainActivityCreated, then every
     * minute. It only dials the saved MAC address for S/Z series devices that are disconnected,
     * have device info loaded and are not in a firmware upgrade.
     */
    private Runnable myTimerRun = new Runnable() {

        @Override
        public void run() {
            // 检测手机蓝牙是否已经开启
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A missing adapter or Bluetooth switched off skips the whole reconnect attempt for
            // this tick, but the reschedule below still runs.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                // S系列，当手机蓝牙开启的时候，自动重连
                if (S_Tools.is_S_OR_Z && !BHUartBinder.getInstance().isConnected()) {
                    if (deviceInfoExtension != null && !isFirmwareUpgrade) {
                        Logger.d("进入myTimerRun"+System.currentTimeMillis());
                        String mac = deviceInfoExtension.getMacAddress();
                        BHUartBinder.getInstance().connect(mac);
                    }else{
                        Logger.d("正在固件升级。。。");
                    }
                } else {
                    Logger.d("已连接。。。。"+System.currentTimeMillis());
                }
            }
            // 进行定时重复操作
            TimerHandler.postDelayed(this, 1000 * 60);
        }
    };

    /**
     * 是否首次设置美制单位
     */
    private boolean isUS_T_First;
    /**
     * Static flag the reconnect timer reads; while it is true the timer does not try to connect,
     * so an upgrade in progress is not interrupted by a new connection.
     */
    public static boolean isFirmwareUpgrade;
    // Lifecycle/Boot

    private BHDataManager() {
    }

    private BHPlayControlHelper mPlayControlHelper;

    /**
     * Built on first use from mContext, so it needs init to have run; later calls reuse the same
     * helper.
     */
    private BHPlayControlHelper getPlayControlHelper() {
        if (mPlayControlHelper == null) {
            mPlayControlHelper = new BHPlayControlHelper(mContext);
        }
        return mPlayControlHelper;
    }

    private static IntentFilter getGpsIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTIFICATION_GPS_OPEN);
        intentFilter.addAction(NOTIFICATION_GPS_STOP);
        intentFilter.addAction(NOTIFICATION_GPS_CANCEL);
        return intentFilter;
    }

    /**
     * GPS receivers are registered with LocalBroadcastManager because the NOTIFICATION_GPS_*
     * intents go out through the local sendBroadcast helpers; a receiver registered on a Context
     * directly would never see them.
     */
    public static void registerGpsReceiver(Context context, BHGpsReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(
                receiver, getGpsIntentFilter());
    }

    public static void unregisterGpsReceiver(Context context, BHGpsReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Lazy singleton; the lock makes the null check and the creation one step, so callers never
     * see two managers.
     */
    public static BHDataManager getInstance() {
        synchronized (sSync) {
            if (ourInstance == null) {
                ourInstance = new BHDataManager();
            }
            return ourInstance;
        }
    }

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * hold on to an activity; every later method relies on mContext and mTimeStampManager set
     * here.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mTimeStampManager = new BHTimeStampManager(mContext);
    }

    /**
     * Registers three receivers that onMainActivityDestroy unregisters, so the two must be paired:
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that was never
     * registered. resumeData works on a new thread, so the cached fields may still be null right
     * after this returns.
     */
    public void onMainActivityCreated(boolean isAbyx) {
        this.isAbyx = isAbyx;

        isUS_T_First = UserDefaults.isFirstUS_T(mContext);

        // 日期变化业务处理
        mContext.registerReceiver(dateChangedReceiver, BHAlarmTaskManager.getDateChangeIntentFilter());

        // 注册天气更新接收器
        mContext.registerReceiver(weatherChangedReceiver, BHWeatherTask.getWeatherChangedFilter());
        mContext.registerReceiver(bleReceiver,new IntentFilter(ACTION_BLE_133_SERVICE));
        Logger.d("注册天气");

        // 当前监听器
        BHUartBinder.getInstance().setNotifyListener(this);

        // 启动闹钟提醒任务。
        BHAlarmTaskManager.getInstance(mContext).start();

        // 恢复数据
        resumeData();
        TimerHandler.postDelayed(myTimerRun, 1000*60*2);
    }

    /**
     * Forces a fresh sync on every activity start by resetting the gate first. It passes false, so
     * no device-time read or write happens here. mAppName is later used to leave this app out of
     * the installed-app list.
     */
    public void onMainActivityStart(String mAppName) {
        Logger.d("onMainActivityStart: YES.");

        // 重置同步标志
        resetSyncFlag();

        // 数据读取
        readDataFromDevice(false,mAppName);
    }

    /**
     * Requests today's total (index 0); the reply lands in ReadingCallback under the 0x89 branch
     * with ext 0x00 and is stored with save=true.
     */
    public void SportTotalInfo(){
        BHUartBinder.getInstance().readSportTotalInfo((byte) 0, mReadingCallback);
    }
    /**
     * Only clears isBroadcast; receivers, timer and alarm task stay active until
     * onMainActivityDestroy.
     */
    public void onMainActivityStop() {
        Logger.d("onMainActivityStop: YES.");
        isBroadcast = false;
    }

    /**
     * Undoes onMainActivityCreated: unregisters the receivers, rearms both sync gates so the next
     * start reads everything again, and stops the alarm task.
     */
    public void onMainActivityDestroy() {
        Logger.d("onMainActivityDestroy: YES");

        mContext.unregisterReceiver(dateChangedReceiver);

        // 反注册天气更新接收器
        mContext.unregisterReceiver(weatherChangedReceiver);

        mContext.unregisterReceiver(bleReceiver);

        // 重置同步标志
        resetSyncFlag();
        resetSyncTimeStamp();

        // 关闭闹钟管理
        BHAlarmTaskManager.getInstance(mContext).stop();

        // S系列
        if (S_Tools.is_S_OR_Z) {
            TimerHandler.removeCallbacks(myTimerRun);
        }
    }

    /**
     * Drops the previous day's cached objects so observers and the restore below start from null,
     * then reloads whatever the database already holds for the new date.
     */
    private void onDateChanged() {
        // 清理会话中日期相关数据
        this.todayTotalInfo = null;
        this.todayStepsInfo = null;
        this.todayHeartRateInfo = null;
        this.todayExerciseInfo = null;
        this.todaySleepInfo = null;

        // 重置同步标志
        resetSyncFlag();

        // 恢复今日的数据
        resumeTodaySportInfoFromDB();
    }

    /**
     * Runs the post-connect sync on a fresh thread so the caller is not blocked. It re-installs
     * this object as notify listener, rearms the gate and calls readDataFromDevice with
     * isConnect=true, which is the only path that syncs the device time.
     */
    void onConnectDevice(String deviceMac, String deviceName) {
        // 手环连接之后的操作
        deviceInfoExtension.onDeviceConnected(mContext, deviceMac, deviceName);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d("连接成功开始同步数据。。。");
                // 将当前对象作为监听。
                BHUartBinder.getInstance().setNotifyListener(BHDataManager.this);

                // 重置同步标志
                resetSyncFlag();

                // 手环广播值
                isBroadcast = true;

                readDataFromDevice(true,"");
            }
        }).start();
    }

    /**
     * Rebuilds in-memory state off the main thread. User, drink, device, alarm and instant-measure
     * objects are only created when null, so values already received from the band are not
     * overwritten; deviceTimeInfo and both weather objects are always rebuilt.
     */
    private void resumeData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 本地的时间，时间类似
                deviceTimeInfo = new BHDeviceDateModel(mContext);

                // 用户信息本地
                if (userInfoExtension == null) {
                    userInfoExtension = new BHUserInfoExtension(new BHUserInfo());
                    userInfoExtension.resumeFromPreference(mContext);
                    // 更新时间系统
                    BHTimeSystem.getInstance().setIs12HourSystem(userInfoExtension.is12HourSystem());
                }

                // 喝水设置本地
                if (drinkInfoExtension == null) {
                    drinkInfoExtension = new BHDrinkInfoExtension(new BHDrinkInfo());
                    drinkInfoExtension.resumeFromPreference(mContext);
                }

                if (deviceInfoExtension == null) {
                    deviceInfoExtension = BHDeviceInfoExtension.newInstance(mContext);
                }


                // 天气
                weatherInfo = new WeatherInfo(mContext);
                weather24Hour = new Weather24Hour(mContext);

                // 闹钟
                if (alarmsInfo == null) {
                    alarmsInfo = BHAlarmsInfo.resumeFromPreference(mContext);
                }

                // 瞬时测量
                if (instantMeasureBloodInfo==null) {
                    instantMeasureBloodInfo = BHInstantMeasureBloodInfo.resumeFromPreference(mContext);
                }

                // 今天运动数据
                resumeTodaySportInfoFromDB();
            }
        }).start();
    }

    /**
     * Uses the phone's current date as the key and restores each of the five record types
     * independently with save=false, so nothing is rewritten or published; a type missing from the
     * database leaves its field unchanged (null after onDateChanged).
     */
    private void resumeTodaySportInfoFromDB() {
        BHSQLiteOpenHelper dbHelper = BHSQLiteOpenHelper.getInstance(mContext);
        long nowTime = System.currentTimeMillis();
        String dateKey = BHSQLiteOpenHelper.formatDateStr(nowTime);

        // 今日运动总数
        byte[] totalData = dbHelper.readSportInfo(dateKey, "SportTotal");
        if (totalData != null) {
            updateTodaySportTotalData(totalData, false);
        } else {
            Logger.d("数据库中没有当天运动总数据");
        }

        // 今日运动步数
        byte[] stepData = dbHelper.readSportInfo(dateKey, "SportWalk");
        if (stepData != null) {
            updateTodayDetailStepData(stepData, false);
        } else {
            Logger.d("数据库中没有当天步数详细数据");
        }

        // 今日运动心率
        byte[] heartData = dbHelper.readSportInfo(dateKey, "SportHeart");
        if (heartData != null) {
            updateTodayDetailHeartData(heartData, false);
        } else {
            Logger.d("数据库中没有当天心率详细数据");
        }

        // 今日运动训练
        byte[] exerciseData = dbHelper.readSportInfo(dateKey, "SportExercise");
        if (exerciseData != null) {
            updateTodayDetailExerciseData(exerciseData, false);
        } else {
            Logger.d("数据库中没有当天训练详细数据");
        }

        // 今日运动睡眠
        byte[] sleepData = dbHelper.readSportInfo(dateKey, "SportSleep");
        if (sleepData != null) {
            // 设置睡眠状态
            updateTodayDetailSleepData(sleepData, false);
        } else {
            Logger.d("数据库中没有当天睡眠详细数据");
        }
    }

    // 重置同步相关标识
    private void resetSyncFlag() {
        this.mNeedsSyncing = true;
    }

    // 重置同步时间戳
    private void resetSyncTimeStamp() {
        if (mTimeStampManager != null) {
            mTimeStampManager.resetSyncTodayTime();
        }
    }

    // 语言切换 ---->> 进行同步
    public void syncingLanguage() {
        // Writes the user settings to the band only when setDisplayLanguage reports true; the
        // reply is handled by the user-info branch of WritingCallback.
        if (userInfoExtension != null && userInfoExtension.setDisplayLanguage()) {
            byte[] bytes = userInfoExtension.getUserInfo().getDataBytes();
            BHUartBinder.getInstance().writeUserInfo(bytes, mWritingCallback);
        }
    }

    // 切换24小时 ---->> 进行同步
    public void syncingTime() {
        // 同步时间信息

        writeTimeIfNeeds();
    }

    /**
     * 读取手环设备的数据
     *
     * @param isConnect 是否连接时候的同步
     */
    private void readDataFromDevice(boolean isConnect,String mAppName) {
        // Synchronized so connect and activity-start threads cannot both pass the mNeedsSyncing
        // gate. All reads below are only queued here; their results arrive later in
        // ReadingCallback.
        synchronized (this) {
            // While a GPS prompt from the band is still pending and valid, the whole sync is
            // skipped and mNeedsSyncing stays true, so the next call retries it.
            if (mWaitingAction != null && mWaitingAction.isValid()) {
                return;
            }

             // Cleared before any command is sent, so a second caller that enters after this block
             // sends nothing until resetSyncFlag runs.
             if (mNeedsSyncing) {
                mNeedsSyncing = false;
                Logger.d(" #### 开始从手环读取数据");

                // On the first connection ever (the stored flag defaults to true) the phone time
                // is pushed once. After that the device time is read instead, and the read reply
                // calls writeTimeIfNeeds, which only rewrites it when the gap exceeds
                // MAX_TIME_DIFF.
                if (isConnect) {
                    if (UserDefaults.get("isSyncTime", true, mContext)) {
                        writeTime();
                        UserDefaults.put("isSyncTime", false, mContext);
                    } else {
                        // 同步手环时间
                        readDeviceTime();
                    }
                }

                // The stored bean only decides whether to send; the bytes written come from the
                // in-memory weatherInfo and weather24Hour, which the write methods skip while
                // null.
                WeatherData weatherData = (WeatherData) UserDefaults.getBean(mContext, "SHP_KEY_NEW_DEVICE_WEATHER");
                if (weatherData!=null) {
                    writeWeatherFull();
                    writeWeather24Hour();
                }

                // 同步用户信息
                if (userInfoExtension == null) {
                    userInfoExtension = new BHUserInfoExtension(new BHUserInfo());
                    userInfoExtension.resumeFromPreference(mContext);
                    // 更新时间系统
                    BHTimeSystem.getInstance().setIs12HourSystem(userInfoExtension.is12HourSystem());
                }
                readUserInfo();

                // 同步喝水信息
                if (drinkInfoExtension == null) {
                    drinkInfoExtension = new BHDrinkInfoExtension(new BHDrinkInfo());
                    drinkInfoExtension.resumeFromPreference(mContext);
                }
                readDrinkInfo();

                // 读取设备信息
                readDeviceInfo();

                // 今日同步
                BHUartBinder.getInstance().readSportTotalInfo((byte) 0, mReadingCallback);

                // 同步今日心率
                readTodayHeartRateInfo();


                // Historic days are only requested when the timestamp manager says the configured
                // interval has passed; the reply chain continues in updateFlashRecordsDate and
                // saveOldSportInfo.
                BHTimeStampManager timeStampManager = this.mTimeStampManager;
                if (timeStampManager.isNeedReadOldSport()) {

                    // 同步历史运动数据
                    SynchronizeHelper.isSynchronize = true;

                    BHUartBinder.getInstance().readFlashRecordDate(mReadingCallback);
                } else {
                    Logger.d(" #### 距离上次读取历史数据时间未超过设置间隔");
                }

                // 非 Abyx 模式下，首次获取已安装应用列表
                if (!isAbyx) {
                    // Runs on the pool so reading every installed package does not block this
                    // synchronized block. The stored first-upload flag is set to false after the
                    // scan, so the list is built only once per install of these preferences.
                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {

                            // 判断当前是否是第一次上传
                            boolean isUpload = UserDefaults.isFirstUpload(mContext);
                            if (isUpload) {
                                // 获取全部应用信息
                                getAppList(mAppName);
                                // 保存当前不是第一次上传
                                UserDefaults.setFirstUpload(mContext,false);
                            }

                        }
                    });

                }

            }
        }
    }

    /**
     * Requests only the record types the database does not have yet for one stored day. Index 0
     * stands for today and is skipped because today is read separately; updateFlashRecordsDate
     * passes 1-based positions.
     */
    private void analyzeSyncOldSportInfo(BHStoreDateItem item, byte index, byte flag) {

        if (index == 0) {
            return;
        }

        byte tn = BHCommands.getTN(index);

        BHUartBinder uartBinder = BHUartBinder.getInstance();

        // Each hasXxxData check tests the day's stored flag, so a day that is already complete
        // sends no commands and a partly stored day only fetches what is missing.
        if (!BHSQLiteOpenHelper.hasTotalData(flag)) {
            // 总数
            uartBinder.readSportTotalInfo(tn, mReadingCallback);
        }

        if (!BHSQLiteOpenHelper.hasWalkData(flag)) {
            // 详细步数
            uartBinder.readStepsInfo(tn, mReadingCallback);
        }

        if (!BHSQLiteOpenHelper.hasHeartData(flag)) {
            // 详细心率
            uartBinder.readHeartRateInfo(tn, mReadingCallback);
        }

        if (!BHSQLiteOpenHelper.hasSleepData(flag)) {
            // 详细睡眠
            uartBinder.readSleepInfo(tn, mReadingCallback);
        }

        if (!BHSQLiteOpenHelper.hasExerciseData(flag)) {
            // 详细运动
            uartBinder.readExerciseInfo(tn, mReadingCallback);
        }
    }

    /**
     * 读取指令集合
     */

    public void readDeviceTime() {
        // Each read wrapper below only queues a command; the parsed result arrives asynchronously
        // in ReadingCallback, and the changed value reaches observers through didSetKVO.
        BHUartBinder.getInstance().readDeviceTime(mReadingCallback);
    }

    public void readDeviceInfo() {
        BHUartBinder.getInstance().readDeviceInfo(mReadingCallback);
    }

    public void readUserInfo() {
        BHUartBinder.getInstance().readUserInfo(mReadingCallback);
    }

    public void readDrinkInfo() {
        BHUartBinder.getInstance().readDrinkInfo(mReadingCallback);
    }

    public void readAlarmsInfo() {
        BHUartBinder.getInstance().readAlarmsInfo(mReadingCallback);
    }

    /**
     * Index 0 in these detail reads means today; nonzero indices are built by BHCommands.getTN for
     * historic days.
     */
    public void readTodayStepsInfo() {
        BHUartBinder.getInstance().readStepsInfo((byte) 0, mReadingCallback);
    }

    public void readTodayExerciseInfo() {
        BHUartBinder.getInstance().readExerciseInfo((byte) 0, mReadingCallback);
    }

    public void readTodayHeartRateInfo() {
        BHUartBinder.getInstance().readHeartRateInfo((byte) 0, mReadingCallback);
    }

    public void readTodaySleepInfo() {
        BHUartBinder.getInstance().readSleepInfo((byte) 0, mReadingCallback);
    }

    public void readInstantMearsureInfo() {
        BHUartBinder.getInstance().readInstantMeasureInfo(mReadingCallback);
    }

    public void readHeartTestInfo() {
        BHUartBinder.getInstance().readHeartInfo(mReadingCallback);
    }

    public void readBloodTestInfo() {
        BHUartBinder.getInstance().readBlootIndo(mReadingCallback);
    }

    // 回复手环开启GPS，标记等待动作已处理
    public void replyToOpenGps() {
        // Sends the band the GPS-open reply, and marks the pending action handled only if it is a
        // GPS-open action, so an unrelated pending action is left untouched.
        BHUartBinder.getInstance().openGps();
        if (mWaitingAction != null && mWaitingAction.getActionId() == BHWaitingAction.ACTION_GPS_OPEN) {
            mWaitingAction.setHandled(true);
        }
    }

    // 回复手环结束GPS，标记等待动作已处理
    public void replyToStopGps() {
        BHUartBinder.getInstance().stopGps();
        if (mWaitingAction != null && mWaitingAction.getActionId() == BHWaitingAction.ACTION_GPS_STOP) {
            mWaitingAction.setHandled(true);
        }
    }

    /**
     * Counter for the non-Abyx GPS-open handshake. A status query sets it to 0, each open request
     * increments it, and it is returned to 1 after a broadcast, a stop, a cancel or once it
     * reaches 3.
     */
    private int gpsStep = 1;

    @Override
    public void onNotifyDataReceived(BHMessage msg) {
        byte cmd = (byte) msg.cmd;
        byte ext_cmd = (byte) msg.ext_cmd;
        byte[] data = (byte[]) msg.obj;

        /**
         * 血压、心率指令
         */
        if (cmd == (byte)0x91) {
            if (ext_cmd == (byte)0x01) {
                // The payload is decoded with the platform default charset; only the exact text
                // "end" marks the end of a test, and any other payload is parsed as a measurement
                // record.
                String str = new String(data);
                if (str.equals("end")){
                    Logger.d("心率测试结束，发送end 指令。。。。");
                    didSetKVO(VAR_DETECTION_HEART_END,"end");
                }else{
                    Logger.d("心率发送数据过来");
                    updateOnceHeartBlood(data, ext_cmd);
                }

            } else if (ext_cmd == (byte)0x02) {
                String str = new String(data);
                if (str.equals("end")){
                    Logger.d("血压测试结束，发送end 指令。。。。");
                    didSetKVO(VAR_DETECTION_BLOOD_END,"end");
                }else{
                    Logger.d("血压发送数据过来");
                    updateOnceHeartBlood(data, ext_cmd);
                }

            }
        }
        // 当天的运动总数
        if (cmd == (byte) 0x89 && ext_cmd == (byte) 0x00) {
            // Pushed totals are stored and published just like the reply to an explicit read.
            updateTodaySportTotalData(data, true);
        }

        // This command makes the phone hang up the current call through endCall.
        if (cmd == (byte) 0x87 && ext_cmd == (byte) 0x0A) {
            endCall();
        }

        if (cmd == (byte) 0x8C) {

            // GPS control. Abyx devices open and stop GPS from a single request; other devices go
            // through the gpsStep handshake and also support cancel.
            if (ext_cmd == (byte)0x00 ) {
                if (isAbyx) {
                    BHGpsControlData gpsControlData = new BHGpsControlData();
                    gpsControlData.parseData((byte[]) msg.obj);
                    if (gpsControlData.isOpenGps()) {
                        // A new open prompt is raised only when nothing valid is pending, so
                        // repeated open requests inside the 30-second window broadcast once; the
                        // tag carries the sport type to receivers.
                        if(mWaitingAction == null || !mWaitingAction.isValid()) {
                            mWaitingAction = new BHWaitingAction(BHWaitingAction.ACTION_GPS_OPEN, 30);
                            mWaitingAction.setTag(gpsControlData.getSportType());

                            Intent intent = new Intent(NOTIFICATION_GPS_OPEN);
                            intent.putExtra(EXTRA_GPS_SPORT_TYPE, mWaitingAction.getTag());
                            sendBroadcast(intent);
                            Logger.d("#### 开启GPS ");
                        }
                    } else if (gpsControlData.isStopGps()) {
                        // A stop replaces any pending action that is not already a valid stop, so
                        // a stop during a pending open supersedes it.
                        if (mWaitingAction == null || !mWaitingAction.isValid() || mWaitingAction.getActionId() != BHWaitingAction.ACTION_GPS_STOP ) {
                            mWaitingAction = new BHWaitingAction(BHWaitingAction.ACTION_GPS_STOP, 30);

                            sendBroadcast(NOTIFICATION_GPS_STOP);

                            Logger.d("#### 结束GPS");
                        }
                    }
                } else {
                    BHGpsControlData gpsControlData = new BHGpsControlData();
                    gpsControlData.parseData((byte[]) msg.obj);
                    if (gpsControlData.isOpenGps()) {
                        // Trace: after a status query gpsStep is 0, so the next open makes it 1
                        // and broadcasts at once with the queried sport type as tag. With no query
                        // it starts at 1: the first open makes 2 and broadcasts nothing, the
                        // second makes 3 and broadcasts.
                        if (gpsStep>3) {
                            gpsStep = 1;
                        }
                        gpsStep++;

                        if (gpsStep==1) {
                            gpsTypeData.setN(gpsStep);
                        }

                        Logger.d("#### n===" + gpsStep);
                        if(mWaitingAction == null || !mWaitingAction.isValid()) {

                            // A broadcast here opens a 58-second waiting window; the tag is only
                            // filled when the status query armed N to 1, and N is then cleared so
                            // the next open cannot reuse it.
                            if (gpsStep > 2 || gpsStep==1) {
                                mWaitingAction = new BHWaitingAction(BHWaitingAction.ACTION_GPS_OPEN, 58);
                                int sportType =  gpsTypeData.getSportType();

                                if (gpsTypeData.getN()==1) {
                                    mWaitingAction.setTag(sportType);
                                    gpsTypeData.setN(0);
                                }

                                Intent intent = new Intent(NOTIFICATION_GPS_OPEN);
                                intent.putExtra(EXTRA_GPS_SPORT_TYPE, mWaitingAction.getTag());
                                sendBroadcast(intent);
                                gpsStep = 1;
                                Logger.d("#### 开启GPS "+sportType);
                            }
                        }
                    } else if (gpsControlData.isStopGps()) {
                        if (mWaitingAction == null || !mWaitingAction.isValid() || mWaitingAction.getActionId() != BHWaitingAction.ACTION_GPS_STOP ) {
                            gpsStep = 1;
                            mWaitingAction = new BHWaitingAction(BHWaitingAction.ACTION_GPS_STOP, 30);
                            sendBroadcast(NOTIFICATION_GPS_STOP);

                            Logger.d("#### 结束GPS");
                        }
                    } else if (gpsControlData.isCancel()) {
                        // Unlike open and stop, validity is not checked: an expired cancel action
                        // still blocks a new cancel broadcast until some other action replaces it.
                        if (mWaitingAction == null || mWaitingAction.getActionId() != BHWaitingAction.ACTION_GPS_CANCEL) {
                            mWaitingAction = new BHWaitingAction(BHWaitingAction.ACTION_GPS_CANCEL, 30);
                             gpsStep = 1;
                            sendBroadcast(NOTIFICATION_GPS_CANCEL);

                            Logger.d("#### 取消GPS");
                        }
                    }

                    // Keeps the counter from carrying a 3 into the next message when a pending
                    // action stopped the broadcast above.
                    if (gpsStep>=3) {
                        gpsStep = 1;
                    }
                }

            }  else if (ext_cmd == BHCommands.EXT_CMD_CONTROL_PLAY) { // 音乐播放控制
                // 拍照 如果手环没有拍照操作时，才开始播放控制，如果有拍照操作，则不需要播放控制
                if (!isPhoto) {
                    BHPlayControlData data1 = BHPlayControlData.create(data);
                    Logger.d("控制指令: " + data1.getControlStatus());
                    getPlayControlHelper().onMusicControl(data1.getControlStatus());
                } else {
                    sendPhotoBroadcast(TAKE_A_PICTURE);
                }

            } else if (ext_cmd == 0x02 && data[0] == 0x00) { // 拍照开始指令
                isPhoto = true;
                isAccord = true;
            } else if (ext_cmd == 0x03 && data[0] == 0x00) { // 拍照结束指令
                isPhoto = false;
                if (isAccord) {
                    sendPhotoBroadcast(TAKE_BACK_PICTURE);
                }
            } else if (ext_cmd == 0x02) { // 手机GPS状态查询

                gpsTypeData.parseData((byte[]) msg.obj);
                gpsStep = 0;
            }

        }
    }

    // 挂断电话
    private void endCall() {
        // From API 28 the public TelecomManager.endCall is used; older releases reach the hidden
        // ITelephony.endCall through reflection, and any failure there is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager tm = (TelecomManager)mContext.getSystemService(Context.TELECOM_SERVICE);
            if (tm != null) {
                tm.endCall();
            }
        } else {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                Method getITelephonyMethod = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
                getITelephonyMethod.setAccessible(true);
                ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke(tm);
                ITelephony.class.getMethod("endCall").invoke(iTelephony);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否需要更新设备时间
     *
     * @return {@code boolean}
     */
    private boolean isNeedSyncDeviceTime() {
        // Compares the phone clock with the stored device time and creates the model on first use,
        // so writeTimeIfNeeds can call getBytes on it safely afterwards.
        if (deviceTimeInfo == null) {
            deviceTimeInfo = new BHDeviceDateModel(mContext);
        }

        // 当前时间戳
        long nowTimestamp = System.currentTimeMillis();

        // 本地保存的时间戳
        long deviceTimestamp = deviceTimeInfo.getTimeMillis();

        long intervalTime = Math.abs(nowTimestamp - deviceTimestamp);
        if (intervalTime > MAX_TIME_DIFF) {
            Logger.d("需要同步时间 - 设备时间与APP时间差值: %d 毫秒", intervalTime);
            return true;
        }

        return false;
    }

    /**
     * 设备收到时间数据
     *
     * @param data 设备时间数据
     */
    private void updateDeviceTime(byte[] data) {
        // Parses the band's clock into the shared model and publishes it under the DeviceTime key.
        // isNeedSyncDeviceTime then measures the gap from this value.
        if (deviceTimeInfo == null) {
            deviceTimeInfo = new BHDeviceDateModel(mContext);
        }

        deviceTimeInfo.parseWithBytes(data);

        didSetKVO(OBSERVABLE_VAR_DEVICETIME, deviceTimeInfo);
    }

    /**
     * 同步设备时间
     */

    public void writeTime() {

        // Does nothing until resumeData has built deviceTimeInfo, so a connect that arrives before
        // the restore thread finishes skips this time push.
        if (deviceTimeInfo == null) {
            return;
        }
        byte[] bytes = deviceTimeInfo.getBytes();
        BHUartBinder.getInstance().writeDeviceTime(bytes, mWritingCallback);
    }

    /**
     * 同步未来15天天气数据
     */

    public void writeWeatherFull() {

        // Sends the multi-day forecast; the write result is only logged by WritingCallback.
        if (weatherInfo == null) {
            return;
        }
        BHUartBinder.getInstance().writeDeviceWeather(weatherInfo.getDataBytes(),mWritingCallback);
    }

    /**
     * 同步未来24小时天气数据
     */

    public void writeWeather24Hour() {
        if (weather24Hour==null) {
            return;
        }

        BHUartBinder.getInstance().writeDevice24HourWeather(weather24Hour.getDataBytes(),mWritingCallback);
    }

    // 写入GPS 是否打开
    public void writeAgpsOpen(byte sportType) {
        BHUartBinder.getInstance().writeDeviceAgpsInto(sportType,mWritingCallback);
    }

    // 写入GPS 是否关闭
    public void writeAgpsClose() {
        BHUartBinder.getInstance().writeDeviceAgpsClose(mWritingCallback);
    }

    /**
     * 设备时间与APP时间差值超过阈值时写入设备时间
     */
    private void writeTimeIfNeeds() {
        // Only rewrites the clock when the device time read just before is more than 30 s away
        // from the phone, which avoids needless writes on every sync.
        if (isNeedSyncDeviceTime()) {
            byte[] bytes = deviceTimeInfo.getBytes();
            BHUartBinder.getInstance().writeDeviceTime(bytes, mWritingCallback);
        }
    }

    /**
     * 设备需要同步天气时写入设备时间
     */
    private void writeWeather() {
        // When the device model flags needsSyncWeather, the time bytes are written again.
        if (deviceTimeInfo != null && deviceTimeInfo.needsSyncWeather) {
            Logger.d("#### 同步天气");
            byte[] bytes = deviceTimeInfo.getBytes();
            BHUartBinder.getInstance().writeDeviceTime(bytes, mWritingCallback);
        }
    }

    /**
     * 设备收到设备信息
     *
     * @param data 设备信息数据
     */
    private void updateDeviceInfo(byte[] data) {
        // Creates the extension if needed, parses into it, persists it and publishes it, so later
        // sessions start from the last reported device info.
        if (deviceInfoExtension == null) {
            deviceInfoExtension = BHDeviceInfoExtension.newInstance(mContext);
        }

        deviceInfoExtension.getDeviceInfo().parseWithBytes(data);

        // 保存到配置文件中
        deviceInfoExtension.saveToPreference(mContext);

        // 发送通知
        didSetKVO(VAR_DEVICE_INFO, deviceInfoExtension);
    }

    /**
     * 设备收到用户数据,保存到本地
     *
     * @param data 用户数据
     */
    private void updateUserInfo(byte[] data) {
        // Unlike the model overload, this runs on raw read replies and assumes userInfoExtension
        // already exists. It also refreshes the 12/24-hour setting, because the band's reply can
        // change it.
        userInfoExtension.getUserInfo().parseWithBytes(data);

        // 保存到配置文件中
        userInfoExtension.saveToPreference(mContext);

        // 更新时间系统
        BHTimeSystem.getInstance().setIs12HourSystem(userInfoExtension.is12HourSystem());

        // 发送通知
        didSetKVO(VAR_USER_INFO, userInfoExtension);
    }

    /**
     * 设备收到用户数据,保存到本地
     *
     * @param userInfo 用户数据
     */
    private void updateUserInfo(BHUserInfo userInfo) {
        // Null occurs when a write reply arrives with no pending tempUserInfo; the early return
        // leaves the cached settings unchanged.
        if (userInfo == null) {
            return;
        }

        userInfoExtension.updateWithModel(userInfo);

        // 保存到配置文件中
        userInfoExtension.saveToPreference(mContext);

        // 更新时间系统
        BHTimeSystem.getInstance().setIs12HourSystem(userInfoExtension.is12HourSystem());

        // 发送通知
        didSetKVO(VAR_USER_INFO, userInfoExtension);
    }

    /**
     * 设备收到喝水数据
     *
     * @param data 喝水数据
     */
    private void updateDrinkInfo(byte[] data) {
        // Same parse, persist and publish sequence as the user info, driven by a drink-info read
        // reply.
        drinkInfoExtension.getDrinkInfo().parseWithBytes(data);

        // 保存到配置文件中
        drinkInfoExtension.saveToPreference(mContext);

        // 发送通知
        didSetKVO(VAR_DRINK_INFO, drinkInfoExtension);
    }

    /**
     * 设备收到喝水数据
     *
     * @param drinkInfo 喝水数据
     */
    private void updateDrinkInfo(BHDrinkInfo drinkInfo) {
        if (drinkInfo == null) {
            return;
        }

        // 更新
        drinkInfoExtension.updateWithModel(drinkInfo);

        // 保存到配置文件中
        drinkInfoExtension.saveToPreference(mContext);

        // 发送通知
        didSetKVO(VAR_DRINK_INFO, drinkInfoExtension);
    }

    /**
     * 更新一次性心率血压
     *
     * @param data 接收数据
     * @param ext 扩展指令
     */
    private void updateOnceHeartBlood(byte[] data,byte ext) {
        // Turns a single pushed heart or blood reading into a LitePal row. ext 0x01 saves the Max
        // field as heart rate and the Min field as blood oxygen; ext 0x02 saves them as
        // blood-pressure max and min.
        OnceDetectionInfo onceDetectionInfo = new OnceDetectionInfo();
        onceDetectionInfo.parseWithBuffer(data);
        // A record whose month, day, hour and minute are all zero is treated as empty and dropped
        // before anything is saved or published.
        if (onceDetectionInfo.month==0 && onceDetectionInfo.day==0 && onceDetectionInfo.hour==0 && onceDetectionInfo.minute==0) {
            return;
        }
        if (ext==(byte)0x01) {
            HeartReatInfo heartReatInfo = new HeartReatInfo();
            //            设置日期
            heartReatInfo.year = onceDetectionInfo.year;
            heartReatInfo.month = onceDetectionInfo.month;
            heartReatInfo.day = onceDetectionInfo.day;
            heartReatInfo.hour = onceDetectionInfo.hour;
            heartReatInfo.minute = onceDetectionInfo.minute;
            //            心率
            heartReatInfo.heartRate = onceDetectionInfo.Max;
            //            血氧的值
            heartReatInfo.bloodS0 = onceDetectionInfo.Min;
            heartReatInfo.save();
        }else if (ext==(byte)0x02){
            BloodInfo bloodInfo = new BloodInfo();

//            设置日期
            bloodInfo.year = onceDetectionInfo.year;
            bloodInfo.month = onceDetectionInfo.month;
            bloodInfo.day = onceDetectionInfo.day;
            bloodInfo.hour = onceDetectionInfo.hour;
            bloodInfo.minute = onceDetectionInfo.minute;
//            设置最大值
            bloodInfo.bloodMax = onceDetectionInfo.Max;
//            设置最小值
            bloodInfo.bloodMin = onceDetectionInfo.Min;
            bloodInfo.save();
        }

        // 发送通知
        didSetKVO(VAR_INSTANT_MEASURE_INFO, instantMeasureBloodInfo);
    }

    /**
     * 拉取瞬时测量信息
     *
     * @param data 瞬时测量数据
     */
    private void updateInstantMeasure(byte[] data) {
        // Parses the band's stored measurement lists and appends only the entries newer than the
        // latest saved row, so repeated reads do not duplicate history. Even when the read
        // reported a failure this still runs on the payload.
        if (instantMeasureBloodInfo == null) {
            instantMeasureBloodInfo = new BHInstantMeasureBloodInfo();
        }
        instantMeasureBloodInfo.parseWithBytes(data);


        // The row with the highest id is taken as the newest saved measurement; its timestamp is
        // the cutoff for the list below.
        BloodInfo bloodInfo = LitePal.order("id desc").findFirst(BloodInfo.class);

        if (bloodInfo==null) {
            ArrayList<BHInstantMeasureBloodInfo.BloodItem> items = instantMeasureBloodInfo.bloodItems;
            // Items are walked from last to first and entries with year 0 are skipped as empty
            // slots; with an empty table every non-empty item is saved.
            for (int i = items.size()-1; i >=0; i--) {

                if (UInt16.toInt(items.get(i).year) != 0) {
                    BloodInfo bloodInfo1 = new BloodInfo();
//            设置日期
                    bloodInfo1.year = UInt16.toInt(items.get(i).year);
                    bloodInfo1.month = UInt8.toInt(items.get(i).month);
                    bloodInfo1.day = UInt8.toInt(items.get(i).day);
                    bloodInfo1.hour = UInt8.toInt(items.get(i).hour);
                    bloodInfo1.minute = UInt8.toInt(items.get(i).minute);
//            设置最大值
                    bloodInfo1.bloodMax = UInt8.toInt(items.get(i).bloodMax);
//            设置最小值
                    bloodInfo1.bloodMin = UInt8.toInt(items.get(i).bloodMin);
                    bloodInfo1.save();
                }
            }
        }else{
            ArrayList<BHInstantMeasureBloodInfo.BloodItem> items = instantMeasureBloodInfo.bloodItems;
            for (int i = items.size()-1; i >=0; i--) {


                int year = UInt16.toInt(items.get(i).year);
                if (year != 0) {

                    int month = UInt8.toInt(items.get(i).month);
                    int day = UInt8.toInt(items.get(i).day);
                    int hour = UInt8.toInt(items.get(i).hour);
                    int minute = UInt8.toInt(items.get(i).minute);

                    // For example, with the newest saved row at 2024-05-01 10:00, an item at 10:05
                    // is saved and one at 09:55 is skipped. Equal timestamps are skipped too.
                    if (TimeUtils.dateFromLong(year, month, day, hour, minute) > TimeUtils.dateFromLong(bloodInfo.year, bloodInfo.month, bloodInfo.day, bloodInfo.hour, bloodInfo.minute)) {
                        BloodInfo bloodInfo1 = new BloodInfo();
//            设置日期
                        bloodInfo1.year = UInt16.toInt(items.get(i).year);
                        bloodInfo1.month = UInt8.toInt(items.get(i).month);
                        bloodInfo1.day = UInt8.toInt(items.get(i).day);
                        bloodInfo1.hour = UInt8.toInt(items.get(i).hour);
                        bloodInfo1.minute = UInt8.toInt(items.get(i).minute);
//            设置最大值
                        bloodInfo1.bloodMax = UInt8.toInt(items.get(i).bloodMax);
//            设置最小值
                        bloodInfo1.bloodMin = UInt8.toInt(items.get(i).bloodMin);
                        bloodInfo1.save();
                    }
                }
            }

        }


        // Heart and oxygen readings follow the same newest-row cutoff, checked separately against
        // the HeartReatInfo table.
        HeartReatInfo heartReatInfo = LitePal.order("id desc").findFirst(HeartReatInfo.class);
        if (heartReatInfo == null) {
            ArrayList<BHInstantMeasureBloodInfo.HeartItem> heartItems = instantMeasureBloodInfo.heartItems;
            for (int i = heartItems.size()-1; i >=0; i--) {

                if (UInt16.toInt(heartItems.get(i).year) != 0) {
                    HeartReatInfo heartReatInfo1 = new HeartReatInfo();
//            设置日期
                    heartReatInfo1.year = UInt16.toInt(heartItems.get(i).year);
                    heartReatInfo1.month = UInt8.toInt(heartItems.get(i).month);
                    heartReatInfo1.day = UInt8.toInt(heartItems.get(i).day);
                    heartReatInfo1.hour = UInt8.toInt(heartItems.get(i).hour);
                    heartReatInfo1.minute = UInt8.toInt(heartItems.get(i).minute);
//            心率
                    heartReatInfo1.heartRate = UInt8.toInt(heartItems.get(i).heartRate);
//            血氧的值
                    heartReatInfo1.bloodS0 = UInt8.toInt(heartItems.get(i).bloodS0);
                    heartReatInfo1.save();
                }
            }
        }else{
            ArrayList<BHInstantMeasureBloodInfo.HeartItem> heartItems = instantMeasureBloodInfo.heartItems;
            for (int i = heartItems.size()-1; i >=0; i--) {
                int year = UInt16.toInt(heartItems.get(i).year);
                if(year!=0){
                    int month = UInt8.toInt(heartItems.get(i).month);
                    int day = UInt8.toInt(heartItems.get(i).day);
                    int hour = UInt8.toInt(heartItems.get(i).hour);
                    int minute = UInt8.toInt(heartItems.get(i).minute);


                    if (TimeUtils.dateFromLong(year, month, day, hour, minute) > TimeUtils.dateFromLong(heartReatInfo.year, heartReatInfo.month, heartReatInfo.day, heartReatInfo.hour, heartReatInfo.minute)) {
                        HeartReatInfo heartReatInfo1 = new HeartReatInfo();
//            设置日期
                        heartReatInfo1.year = UInt16.toInt(heartItems.get(i).year);
                        heartReatInfo1.month = UInt8.toInt(heartItems.get(i).month);
                        heartReatInfo1.day = UInt8.toInt(heartItems.get(i).day);
                        heartReatInfo1.hour = UInt8.toInt(heartItems.get(i).hour);
                        heartReatInfo1.minute = UInt8.toInt(heartItems.get(i).minute);
//            心率
                        heartReatInfo1.heartRate = UInt8.toInt(heartItems.get(i).heartRate);
//            血氧的值
                        heartReatInfo1.bloodS0 = UInt8.toInt(heartItems.get(i).bloodS0);
                        heartReatInfo1.save();
                    }
                }
            }
        }

        // 发送通知
        didSetKVO(VAR_INSTANT_MEASURE_INFO, instantMeasureBloodInfo);
    }

    /**
     * 闹钟数据
     *
     * @param data 闹钟数据
     */
    private void updateAlarms(byte[] data) {
        // Used both for read replies and, from WritingCallback, for the bytes of a successful
        // save, so the cached alarms always equal what the band accepted.
        if (alarmsInfo == null) {
            alarmsInfo = new BHAlarmsInfo();
        }

        alarmsInfo.parseWithBytes(data);

        // 保存到配置文件中
        alarmsInfo.saveToPreference(mContext);

        // 发送通知
        didSetKVO(VAR_ALARMS_INFO, alarmsInfo);
    }

    /**
     * 更新今日总运动数据
     *
     * @param data 运动总数据
     * @param save 是否保存到数据库
     */
    private void updateTodaySportTotalData(byte[] data, boolean save) {
        // save=false is the database-restore path: the object is refreshed but nothing is stored
        // and no observer is told. Only device data with save=true is persisted and published.
        if (todayTotalInfo == null) {
            todayTotalInfo = new BHTotalSportInfo();
        }

        todayTotalInfo.parseWithBytes(data);

        if (!save) {
            return;
        }

        // The key comes from the date inside the record, not from the phone clock, so a record
        // that arrives just after midnight is still filed under the day it describes.
        String dateKey = BHSQLiteOpenHelper.formatDateStr(todayTotalInfo.year,
                todayTotalInfo.month, todayTotalInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo(
                "SportTotal", dateKey, data);

        // 发送通知
        didSetKVO(VAR_TODAY_TOTAL, todayTotalInfo);
    }

    /**
     * 更新今天步数详细数据
     *
     * @param data 数据
     * @param save 是否保存到数据库
     */
    private void updateTodayDetailStepData(byte[] data, boolean save) {
        if (todayStepsInfo == null) {
            todayStepsInfo = new BHStepsInfo();
        }

        todayStepsInfo.parseWithBytes(data);

        if (!save) {
            return;
        }

        String dateKey = BHSQLiteOpenHelper.formatDateStr(todayStepsInfo.year,
                todayStepsInfo.month, todayStepsInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo(
                "SportWalk", dateKey, data);

        didSetKVO(VAR_TODAY_STEPS, todayStepsInfo);

        // Upload only happens with both a granted OAuth permission and the user's Google Fit
        // setting. Today's step, distance and calorie data are deleted from the day start to now
        // and rewritten, so re-syncing the same day does not double-count.
        if (GoogleFitSync.getInstance().hasOAuthPermission() && UserDefaults.isGoogleFit(mContext)) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    long timeStart = TimeUtils.formatTime(todayStepsInfo.year, todayStepsInfo.month, todayStepsInfo.day);
                    // 删除当天的数据。
                    GoogleFitSync.getInstance().deleteStepData(timeStart, System.currentTimeMillis());
                    GoogleFitSync.getInstance().deleteDistanceData(timeStart, System.currentTimeMillis());
                    GoogleFitSync.getInstance().deleteCalories(timeStart, System.currentTimeMillis());
                    // The one-second pause separates the deletes from the inserts that follow.
                    try {
                        // 延时1秒，写入新数据。
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // 步数1点-24点的数据。
                    int[] values = todayStepsInfo.getHourStepsArray();
                    GoogleFitSync.getInstance().insertStepData(values, timeStart);
                    // 更新距离
                    int[] distance = getHourDistance(todayStepsInfo.walkData);
                    // Distance is derived per hour from the minute step bytes and user strides,
                    // and calories from that distance, so both depend on userInfoExtension being
                    // loaded.
                    GoogleFitSync.getInstance().insertDistanceData(distance, timeStart);
                    //更新卡路里
                    float[] calories = getHourCalories(distance);
                    GoogleFitSync.getInstance().insertCaloriesData(calories, timeStart);
                }
            });

        }
    }

    /**
     * 更新今天心率详细数据
     *
     * @param data 数据
     * @param save 是否保存到数据库
     */
    private void updateTodayDetailHeartData(byte[] data, boolean save) {
        if (todayHeartRateInfo == null) {
            todayHeartRateInfo = new BHHeartInfo();
        }

        todayHeartRateInfo.parseWithBytes(data);

        if (!save) {
            return;
        }

        String dateKey = BHSQLiteOpenHelper.formatDateStr(todayHeartRateInfo.year,
                todayHeartRateInfo.month, todayHeartRateInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo(
                "SportHeart", dateKey, data);

        didSetKVO(VAR_TODAY_HEART_RATE, todayHeartRateInfo);
        if (GoogleFitSync.getInstance().hasOAuthPermission() && UserDefaults.isGoogleFit(mContext)) {

            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    long timeStart = TimeUtils.formatTime(todayHeartRateInfo.year, todayHeartRateInfo.month, todayHeartRateInfo.day);
                    // A day start later than the phone clock is not uploaded, which avoids
                    // deleting a range whose end is before its start.
                    if (timeStart > System.currentTimeMillis()) {
                        return;
                    }
                    // 删除当天的数据。
                    GoogleFitSync.getInstance().deleteHeartRate(timeStart, System.currentTimeMillis());
                    GoogleFitSync.getInstance().insertHeartRateData(todayHeartRateInfo.getStaticHearts(), timeStart);
                }
            });
        }
    }

    /**
     * 更新今天睡眠详细数据
     *
     * @param data 数据
     * @param save 是否保存到数据库
     */
    private void updateTodayDetailSleepData(byte[] data, boolean save) {
        if (todaySleepInfo == null) {
            todaySleepInfo = new BHSleepInfo();
        }

        todaySleepInfo.parseWithBytes(data);

        if (!save) {
            return;
        }

        String dateKey = BHSQLiteOpenHelper.formatDateStr(todaySleepInfo.year,
                todaySleepInfo.month, todaySleepInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo(
                "SportSleep", dateKey, data);

        didSetKVO(VAR_TODAY_SLEEP, todaySleepInfo);
        if (GoogleFitSync.getInstance().hasOAuthPermission() && UserDefaults.isGoogleFit(mContext)) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The session is built from start and end times on the record's date; if the
                    // start is later than the end, the sleep crossed midnight and the start moves
                    // back one day (start 23:00, end 07:00 becomes 23:00 the previous day to
                    // 07:00).
                    long timeStart = TimeUtils.dateFromLong(todaySleepInfo.year, todaySleepInfo.month, todaySleepInfo.day,
                            todaySleepInfo.startHour, todaySleepInfo.startMinute);
                    long timeStop = TimeUtils.dateFromLong(todaySleepInfo.year, todaySleepInfo.month, todaySleepInfo.day,
                            todaySleepInfo.endHour, todaySleepInfo.endMinute);
                    if (timeStart > timeStop) {
                        timeStart = timeStart - TimeUtils.ONE_DAY_MILLISECOND;
                    }
                    if (timeStop > timeStart) {
                        // Only sessions with a positive length whose end is after
                        // TimeUtils.fixationTime() are written to Google Fit.
                        if (timeStop > TimeUtils.fixationTime()) {
                            // 写一次睡眠数据。
                            GoogleFitSync.getInstance().insertSleepSessionData(timeStart, timeStop);
                        }
                    }
                }
            });
        }
    }

    /**
     * 更新今天运动详细数据
     *
     * @param data 数据
     * @param save 是否保存到数据库
     */
    private void updateTodayDetailExerciseData(byte[] data, boolean save) {
        if (todayExerciseInfo == null) {
            todayExerciseInfo = new BHExerciseInfo();
        }

        // Exercise data uses parseWithData rather than parseWithBytes, and unlike steps, heart and
        // sleep it is never sent to Google Fit.
        todayExerciseInfo.parseWithData(data);

        if (!save) {
            return;
        }

        Logger.d(" #### 训练数据: %d", todayExerciseInfo.exerciseLength);

        String dateKey = BHSQLiteOpenHelper.formatDateStr(todayExerciseInfo.year,
                todayExerciseInfo.month, todayExerciseInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo(
                "SportExercise", dateKey, data);

        didSetKVO(VAR_TODAY_EXERCISE, todayExerciseInfo);
    }

    /**
     * 本地读取的记录时间
     */

    private ArrayList<BHStoreDateItem> list = new ArrayList<>();
    /**
     * 更新本地记录时间
     *
     * @param data 本地记录时间
     */
    private synchronized void updateFlashRecordsDate(byte[] data) {
        BHStoreDateInfo storeDateInfo = new BHStoreDateInfo();
        storeDateInfo.parseWithBytes(data);

        try {
            int flashCount = storeDateInfo.recordItemArrayList.size();
            // The list is replaced rather than appended to, because saveOldSportInfo uses its
            // positions to find a date for sleep records and to find the last day; the method is
            // synchronized so two date replies cannot interleave.
            list = new ArrayList<BHStoreDateItem>();
            for (int index = 0; index < flashCount; index++) {
                BHStoreDateItem item = storeDateInfo.recordItemArrayList.get(index);
                list.add(item);

                byte flag = 0;
                String dateKey = BHSQLiteOpenHelper.formatDateStr(item.recordYear,
                        item.recordMonth, item.recordDay);

                BHSQLiteOpenHelper dbHelper = BHSQLiteOpenHelper.getInstance(mContext);

                flag = dbHelper.queryRecordFlag(dateKey);

                // Positions are passed as index + 1 so the first stored day gets 1;
                // analyzeSyncOldSportInfo reserves 0 for today.
                analyzeSyncOldSportInfo(item, (byte) (index + 1), flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存历史运动数据
     *
     * @param dataType 数据类型
     * @param data 运动数据
     * @param tn 历史数据序号
     */
                                
    private void saveOldSportInfo(final String dataType, final byte[] data,  byte tn) {
        // Each historic record starts with a little-endian year short, a month byte and a day
        // byte; payloads shorter than these four bytes are dropped.
        if (data.length < 4) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Little-endian: the bytes E8 07 give the year 0x07E8 = 2024.
        short year = buffer.getShort();
        byte month = buffer.get();
        byte day = buffer.get();
        // Sleep records with an all-zero date take their date from the stored-day list entry whose
        // getTN matches this tn; if none matches, the zero date stays and is rejected below.
        if (dataType.equals("SportSleep") && year == 0 && month == 0 && day == 0) {
            for (int i = 0; i < list.size(); i++) {
                if (BHCommands.getTN((byte) (i + 1)) == tn) {
                    year = (short) list.get(i).recordYear;
                    month = list.get(i).recordMonth;
                    day = list.get(i).recordDay;
                    break;
                }
            }
        }
        ((Buffer) buffer).clear();

        // Years outside 2010–2100 are discarded, which also filters out the all-zero dates left
        // over from the sleep fallback.
        if (year < 2010 || year > 2100) {
            Logger.d("saveOldSportInfo: The year is illegal.");
            return;
        }

        // 保存数据
        String dateKey = BHSQLiteOpenHelper.formatDateStr(year, month, day);
        BHSQLiteOpenHelper.getInstance(mContext).insertOldSportInfo(dataType, dateKey, data);

        // 最后一天的训练数据保存完成后，更新历史同步时间
    if (dataType.equals("SportExercise")) {
            // The loop only acts on its last iteration, so this checks whether the record belongs
            // to the last listed day. When that day's stored flag equals 31, the historic-sync
            // time is updated and later syncs skip history until the interval passes again.
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    if (BHCommands.getTN((byte) list.size()) == tn) {
                        if (BHSQLiteOpenHelper.getInstance(mContext).queryRecordFlag(dateKey) == 31) {
                            Logger.d("更新同步数据时间，历史数据更新完成");
                            mTimeStampManager.updateSyncOldTime();
                        }

                    }
                }
            }
        }

        // Historic steps, heart rate and sleep go to Google Fit on the pool. Totals and exercise
        // are stored locally only.
        if (GoogleFitSync.getInstance().hasOAuthPermission() && UserDefaults.isGoogleFit(mContext)) {
            if (dataType.equals("SportWalk")) {
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        BHStepsInfo oldStepsInfo = new BHStepsInfo();
                        oldStepsInfo.parseWithBytes(data);
                        long timeNow = TimeUtils.formTodayTime();
                        long timeStart = TimeUtils.formatTime(oldStepsInfo.year, oldStepsInfo.month, oldStepsInfo.day);
                        // Existing data is deleted only when the record is for today; older days
                        // are inserted without deleting first.
                        if (timeNow == timeStart) {
                            GoogleFitSync.getInstance().deleteStepData(timeStart, timeStart + TimeUtils.ONE_DAY_MILLISECOND);
                            GoogleFitSync.getInstance().deleteDistanceData(timeStart, timeStart + TimeUtils.ONE_DAY_MILLISECOND);
                            GoogleFitSync.getInstance().deleteCalories(timeStart, timeStart + TimeUtils.ONE_DAY_MILLISECOND);
                        }
                        // 步数1点-24点的数据。
                        int[] values = oldStepsInfo.getHourStepsArray();
                        GoogleFitSync.getInstance().insertStepData(values, timeStart);

                        // 更新距离
                        int[] distance = getHourDistance(oldStepsInfo.walkData);
                        GoogleFitSync.getInstance().insertDistanceData(distance, timeStart);
                        //更新卡路里
                        float[] calories = getHourCalories(distance);
                        GoogleFitSync.getInstance().insertCaloriesData(calories, timeStart);

                    }
                });
            } else if (dataType.equals("SportHeart")) {
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        BHHeartInfo oldHeartInfo = new BHHeartInfo();
                        oldHeartInfo.parseWithBytes(data);
                        long timeNow = TimeUtils.formTodayTime();

                        long timeStart = TimeUtils.formatTime(oldHeartInfo.year, oldHeartInfo.month, oldHeartInfo.day);
                        if (timeNow == timeStart) {
                            GoogleFitSync.getInstance().deleteHeartRate(timeStart, timeStart + TimeUtils.ONE_DAY_MILLISECOND);
                        }
                        GoogleFitSync.getInstance().insertHeartRateData(oldHeartInfo.getStaticHearts(), timeStart);
                    }
                });
            } else if (dataType.equals("SportSleep")) {
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {

                        BHSleepInfo oldSleepInfo = new BHSleepInfo();
                        oldSleepInfo.parseWithBytes(data);
                        long timeNow = TimeUtils.formTodayTime();

                        long timeStart = TimeUtils.formatTime(oldSleepInfo.year, oldSleepInfo.month, oldSleepInfo.day);
                        // A non-positive day start from formatTime means the date could not be
                        // used, so nothing is uploaded.
                        if (timeStart<=0) {

                            return;
                        }
                        if (timeNow == timeStart) {
                            GoogleFitSync.getInstance().deleteSleepSession(timeStart);
                        }

                        long timeStartSleep = TimeUtils.dateFromLong(oldSleepInfo.year, oldSleepInfo.month, oldSleepInfo.day, oldSleepInfo.startHour, oldSleepInfo.startMinute);
                        long timeStop = TimeUtils.dateFromLong(oldSleepInfo.year, oldSleepInfo.month, oldSleepInfo.day, oldSleepInfo.endHour, oldSleepInfo.endMinute);
                        if (timeStartSleep > timeStop) {
                            timeStartSleep = timeStartSleep - TimeUtils.ONE_DAY_MILLISECOND;
                        }
                        if (timeStop > timeStartSleep) {
                            if (timeStop > TimeUtils.fixationTime()) {
                                // 写睡眠数据。
                                GoogleFitSync.getInstance().insertSleepSessionData(timeStartSleep, timeStop);
                            }
                        }
                    }
                });
            }
        }
    }
    // 计算各个时间点的有效距离（m）
    private int[] getHourDistance(byte[] steps) {
        // Expects at least 1440 minute step bytes (24 × 60). A minute over 120 steps counts as
        // running and uses runStride, any other minute uses walkStride; for example 130 steps × a
        // run stride of 90 adds 11,700 to that hour.
        int[] distance = new int[24];
        for (int i = 0; i < 24; i++) {
            int hourDistance = 0; // 一小时距离
            int startIndex = i * 60;
            for (int j = 0; j < 60; j++) {
                int step = UInt8.toInt(steps[startIndex + j]); // 分钟步数
                hourDistance += step * (step > 120 ? userInfoExtension.getUserInfo().runStride : userInfoExtension.getUserInfo().walkStride);
            }
            distance[i] = hourDistance;
        }
        return distance;
    }

    private float[] getHourCalories(int[] distance) {
        float[] calories = new float[24];
        for (int i = 0; i < 24; i++) {
            // Example: a distance of 500,000 gives 500,000 / 100 / 1000 = 5, and with weight 60
            // that makes 5 × 60 × 1.036 = 310.8 for the hour.
            calories[i] = (float) ((distance[i] / 100f / 1000f) * userInfoExtension.getUserInfo().weight * 1.036);
        }
        return calories;
    }

    // Notifications

    /**
     * 保存用户信息 - 通知
     *
     * @param observer 观察者
     */
    public void registerNotificationForSavingUserInfo(JKVObserver observer) {
        // Each save/read/remove operation has three notification names: one posted when the
        // request is sent, one for success, one for failure. Observers register for all three
        // together and must unregister the same way.
        registerNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO);
        registerNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO_FAILED);
        registerNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO_SUCCESS);
    }

    /**
     * 反注册 - 保存用户信息 - 通知
     *
     * @param observer 观察者
     */
    public void unregisterNotificationForSavingUserInfo(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO);
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO_FAILED);
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO_SUCCESS);
    }

    /**
     * 保存用户信息 - 执行
     *
     * @param userInfoExtension 用户信息
     */
    public int saveUserInfo(BHUserInfoExtension userInfoExtension) {
        // A zero return from the binder is treated as accepted. Only then is the model kept as
        // pending and the "saving" notification posted; success or failure follows from
        // WritingCallback.
        byte[] bytes = userInfoExtension.getUserInfo().getDataBytes();
        int retval = BHUartBinder.getInstance().writeUserInfo(bytes, mWritingCallback);
        if (retval == 0) {
            tempUserInfo = userInfoExtension.getUserInfo();
            postNotificationWithName(NOTIFICATION_SAVING_USERINFO, null);
        }
        return retval;
    }

    /**
     * 保存喝水设置 - 通知
     *
     * @param observer 观察者
     */
    public void registerNotificationForSavingDrinkInfo(JKVObserver observer) {
        registerNotificationWithName(observer, NOTIFICATION_SAVING_DRINKINFO);
        registerNotificationWithName(observer, NOTIFICATION_SAVING_DRINKINFO_FAILED);
        registerNotificationWithName(observer, NOTIFICATION_SAVING_DRINKINFO_SUCCESS);
    }

    /**
     * 反注册 - 保存喝水设置 - 通知
     *
     * @param observer 观察者
     */
    public void unregisterNotificationForSavingDrinkInfo(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_DRINKINFO);
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_DRINKINFO_FAILED);
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_DRINKINFO_SUCCESS);
    }

    /**
     * 保存喝水设置 - 执行
     */
    public int saveDrinkInfo(BHDrinkInfoExtension drinkInfoExtension) {
        // Same accept-then-wait pattern as saveUserInfo: the drink model is applied locally only
        // after the band confirms the write.
        byte[] bytes = drinkInfoExtension.getDrinkInfo().getDataBytes();
        int retval = BHUartBinder.getInstance().writeDrikInfo(bytes, mWritingCallback);
        if (retval == 0) {
            tempDrinkInfo = drinkInfoExtension.getDrinkInfo();
            postNotificationWithName(NOTIFICATION_SAVING_DRINKINFO, null);
        }
        return retval;
    }

    /**
     * 移除设备 - 通知
     *
     * @param observer 观察者
     */
    public void registerNotificationForRemovingDevice(JKVObserver observer) {
        registerNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE);
        registerNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE_FAILED);
        registerNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE_SUCCESS);
    }

    /**
     * 反注册 - 移除设备 - 通知
     *
     * @param observer 观察者
     */
    public void unregisterNotificationForRemovingDevice(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE);
        unregisterNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE_FAILED);
        unregisterNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE_SUCCESS);
    }

    /**
     * 移除设备 - 执行
     */
    public void removeDevice() {
        // Posts "removing", turns off auto-connect so the binder does not reconnect, disconnects,
        // then clears local state at once without waiting for a reply from the band.
        postNotificationWithName(NOTIFICATION_REMOVING_DEVICE, null);
        BHUartBinder.getInstance().setAutoConnect(false);
        BHUartBinder.getInstance().disconnect();

        onRemoveDeviceSuccess();
    }

    /**
     * Shared by removeDevice and the unbind reply. It wipes cached device, user and drink data and
     * rearms the sync gate, so the next device starts with a full read.
     */
    private void onRemoveDeviceSuccess() {
        // Clear
        deviceInfoExtension.onDeviceRemoved(mContext);
        userInfoExtension.clearCache(mContext);
        drinkInfoExtension.clearCache(mContext);

        // 通知
        postNotificationWithName(NOTIFICATION_REMOVING_DEVICE_SUCCESS, null);

        // 重置同步
        resetSyncFlag();
    }

    /**
     * 读取设备上的闹钟数据 - 通知
     *
     * @param observer 观察者
     */
    public void registerNotificationForReadingAlarms(JKVObserver observer) {
        registerNotificationWithName(observer, NOTIFICATION_READING_ALARMS);
        registerNotificationWithName(observer, NOTIFICATION_READING_ALARMS_FAILED);
        registerNotificationWithName(observer, NOTIFICATION_READING_ALARMS_SUCCESS);
    }

    /**
     * 反注册 - 读取设备上的闹钟数据 - 通知
     *
     * @param observer 观察者
     */
    public void unregisterNotificationForReadingAlarms(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_READING_ALARMS);
        unregisterNotificationWithName(observer, NOTIFICATION_READING_ALARMS_FAILED);
        unregisterNotificationWithName(observer, NOTIFICATION_READING_ALARMS_SUCCESS);
    }

    /**
     * 读取设备上的闹钟数据 - 执行
     */
    public int readAlarmsData() {
        // Uses the binder's syncing-aware read. The "reading" notification is only posted when the
        // command was accepted; the result notifications come from ReadingCallback.
        int retval = BHUartBinder.getInstance().readAlarmsInfoWithSyncingCheck(mReadingCallback);
        if (retval == 0) {
            postNotificationWithName(NOTIFICATION_READING_ALARMS, null);
        }
        return retval;
    }

    /**
     * 保存设备上的闹钟数据 - 通知
     *
     * @param observer 观察者
     */
    public void registerNotificationForSavingAlarms(JKVObserver observer) {
        registerNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS);
        registerNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS_FAILED);
        registerNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS_SUCCESS);
    }

    /**
     * 反注册 - 保存设备上的闹钟数据 - 通知
     *
     * @param observer 观察者
     */
    public void unregisterNotificationForSavingAlarms(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS);
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS_FAILED);
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS_SUCCESS);
    }

    /**
     * 保存设备上的闹钟数据 - 执行
     */
    public int saveAlarmsData(@NonNull BHAlarmsInfo alarmsInfo) {
        // The bytes are kept before writing so the success reply can apply exactly what was sent,
        // and they are dropped at once if the binder refuses the command.
        tempAlarmsBytes = alarmsInfo.getDataBytes();

        int retval = BHUartBinder.getInstance().writeAlarmsInfo(tempAlarmsBytes, mWritingCallback);
        if (retval == 0) {
            postNotificationWithName(NOTIFICATION_SAVING_ALARMS, null);
        } else {
            tempAlarmsBytes = null;
        }
        return retval;
    }

    // GPS消息
    public static final String NOTIFICATION_GPS_OPEN            = "com.shirajo.ctfit.BHDataManager.NOTIFICATION_GPS_OPEN";
    /**
     * Intent extra on NOTIFICATION_GPS_OPEN that carries the pending action's tag, that is, the
     * sport type when one was known.
     */
    public static final String EXTRA_GPS_SPORT_TYPE             = "com.zaltator.protocol.core.EXTRA_GPS_SPORT_TYPE";
    public static final String NOTIFICATION_GPS_STOP            = "com.shirajo.ctfit.BHDataManager.NOTIFICATION_GPS_STOP";
    public static final String NOTIFICATION_GPS_CANCEL          = "com.shirajo.ctfit.BHDataManager.NOTIFIACTION_GPS_CANCEL";

    //拍照
    public static final String TAKE_A_PICTURE              = "com.shirajo.ctfit.BHDataManager.TAKE_A_PICTURE";
    //拍照结束
    public static final String TAKE_BACK_PICTURE              = "com.shirajo.ctfit.BHDataManager.TAKE_BACK_PICTURE";
    //蓝牙133广播
    public static final String ACTION_BLE_133_SERVICE = "com.zaltator.protocol.features.ble.ACTION_BLE_133_SERVICE";

    // 保存用户信息
    public static final String NOTIFICATION_SAVING_USERINFO = "SAVING_USERINFO";
    public static final String NOTIFICATION_SAVING_USERINFO_FAILED = "SAVING_USERINFO_FAILED";
    public static final String NOTIFICATION_SAVING_USERINFO_SUCCESS = "SAVING_USERINFO_SUCCESS";

    // 保存喝水设置
    public static final String NOTIFICATION_SAVING_DRINKINFO = "SAVING_DRINKINFO";
    public static final String NOTIFICATION_SAVING_DRINKINFO_FAILED = "SAVING_DRINKINFO_FAILED";
    public static final String NOTIFICATION_SAVING_DRINKINFO_SUCCESS = "SAVING_DRINKINFO_SUCCESS";

    // 移除设备
    public static final String NOTIFICATION_REMOVING_DEVICE = "REMOVING_DEVICE";
    public static final String NOTIFICATION_REMOVING_DEVICE_FAILED = "REMOVING_DEVICE_FAILED";
    public static final String NOTIFICATION_REMOVING_DEVICE_SUCCESS = "REMOVING_DEVICE_SUCCESS";

    // 读取闹钟
    public static final String NOTIFICATION_READING_ALARMS = "READING_ALARMS";
    public static final String NOTIFICATION_READING_ALARMS_FAILED = "READING_ALARMS_FAILED";
    public static final String NOTIFICATION_READING_ALARMS_SUCCESS = "READING_ALARMS_SUCCESS";

    // 保存闹钟
    public static final String NOTIFICATION_SAVING_ALARMS = "SAVING_ALARMS";
    public static final String NOTIFICATION_SAVING_ALARMS_FAILED = "SAVING_ALARMS_FAILED";
    public static final String NOTIFICATION_SAVING_ALARMS_SUCCESS = "SAVING_ALARMS_SUCCESS";

    // Private Modules

    private class WritingCallback implements ICommandCallback {
        /**
         * Handles write replies by operation id. arg3 carries the band's result, where zero means
         * success; the user, drink and alarm branches commit their pending temp value only on
         * success and clear it either way.
         */
        @Override
        public void onCommandCallBack(BHMessage msg) {
            int cmd = msg.what;
            byte cmdResult = (byte) msg.arg3;
            if (cmd == BHCommands.OperationID_DeviceTime_WRITE) {
                if (cmdResult == 0) {
                    Logger.d("onCommandCallBack: 写入时间成功");
                } else {
                    Logger.d("onCommandCallBack: 写入时间失败");
                }
            } else if (cmd == BHCommands.OperationID_WeatherInfo_WRITE) {
                if (cmdResult == 0) {
                    Logger.d("onCommandCallBack: 写入未来15天天气成功");
                } else {
                    Logger.d("onCommandCallBack: 写入未来15天天气失败 : " + cmdResult);
                }
            } else if (cmd == BHCommands.OperationID_Weather24Hour_WRITE) {
                if (cmdResult == 0) {
                    Logger.d("onCommandCallBack: 写入24小时天气成功");
                } else {
                    Logger.d("onCommandCallBack: 写入24小时天气失败");
                }
            } else if (cmd == BHCommands.OperationID_UserInfo_WRITE) {
                // The success notification is posted before the pending model is applied and
                // published, so observers reacting to it may still see the old cached settings.
                if (cmdResult == 0) {
                    Logger.d("onCommandCallBack: 保存用户设置成功");
                    postNotificationWithName(NOTIFICATION_SAVING_USERINFO_SUCCESS, null);
                    updateUserInfo(tempUserInfo);
                } else {
                    Logger.d("onCommandCallBack: 保存用户设置失败! cmd_result = " + cmdResult);
                    postNotificationWithName(NOTIFICATION_SAVING_USERINFO_FAILED, null);
                }
                // 清空缓存数据
                tempUserInfo = null;
            } if (cmd == BHCommands.OperationID_DrinkInfo_WRITE) {
                if (cmdResult == 0) {
                    Logger.d("onCommandCallBack: 保存喝水设置成功");
                    postNotificationWithName(NOTIFICATION_SAVING_DRINKINFO_SUCCESS, null);
                    updateDrinkInfo(tempDrinkInfo);
                } else {
                    Logger.d("onCommandCallBack: 保存喝水设置失败! cmd_result = " + cmdResult);
                    postNotificationWithName(NOTIFICATION_SAVING_DRINKINFO_FAILED, null);
                }
                // 清空缓存数据
                tempDrinkInfo = null;
            } else if (cmd == BHCommands.OperationID_Alarm_WRITE) {
                // The alarm bytes kept by saveAlarmsData are parsed, persisted and published
                // through updateAlarms, making the cache match the band.
                if (cmdResult == 0) {
                    Logger.d("onCommandCallBack: 保存闹钟成功");
                    postNotificationWithName(NOTIFICATION_SAVING_ALARMS_SUCCESS, null);
                    updateAlarms(tempAlarmsBytes);
                } else {
                    Logger.d("onCommandCallBack: 保存闹钟失败! cmd_result = " + cmdResult);
                    postNotificationWithName(NOTIFICATION_SAVING_ALARMS_FAILED, null);
                }
                // 清空缓存数据
                tempAlarmsBytes = null;
            } else if (cmd == BHCommands.OperationID_UNBIND) {
                // Reports unbind failure to observers; on success the same local cleanup as
                // removeDevice runs.
                if (cmdResult == 0) {
                    Logger.d("onCommandCallBack: 解除绑定成功");
                    onRemoveDeviceSuccess();
                } else {
                    Logger.d("onCommandCallBack: 解除绑定失败! cmd_result = " + cmdResult);
                    postNotificationWithName(NOTIFICATION_REMOVING_DEVICE_FAILED, null);
                }
            }
        }
    }

    // 是否处于拍照模式
    private boolean isPhoto = false;
    // 判断是否可以拍照
    public static boolean isAccord = true;
    // GPS 类型数据
    private BHGpsTypeData gpsTypeData = new BHGpsTypeData();

    /**
     * Handles read replies. A null payload is dropped before any branch. Most failures return
     * early and several set the need-sync-userinfo preference so the data is fetched again later.
     */
    private class ReadingCallback implements ICommandCallback {
        @Override
        public void onCommandCallBack(BHMessage msg) {
            int cmd = msg.what;
            byte oper = (byte) msg.cmd;
            byte extOper = (byte) msg.ext_cmd;
            byte cmdResult = (byte) msg.arg3;
            byte[] data = (byte[]) msg.obj;

            if (data == null) {
                Logger.d("onCommandCallBack: data is null !");
                return;
            }

            if (cmd == BHCommands.OperationID_DeviceTime_READ) {
                // 设备时间数据
                if (cmdResult != 0) {
                    Logger.d("读取设备时间失败：cmd_result = %d", cmdResult);
                    return;
                }

                // After parsing the band clock, the time is rewritten only when it is more than 30
                // s off, so a correct band is left alone.
                updateDeviceTime(data);

                // 写入需要跟新的时间。
                writeTimeIfNeeds();
            } else if (cmd == BHCommands.OperationID_UserInfo_READ) {
                if (cmdResult != 0) {
                    Logger.d("读取用户信息失败：cmd_result = %d", cmdResult);
                    BHUserPreference.setNeedSyncUserinfo(mContext, true);
                    return;
                }
                updateUserInfo(data);


                // When setDisplayLanguage returns true the settings are always written back. In a
                // US locale on first use Fahrenheit and imperial units are switched on first, and
                // the stored first-use flag is cleared so this happens once.
                if (userInfoExtension.setDisplayLanguage()) {
                    // 美国地区首次使用时开启华氏度和英制单位
                    if (ProtocolUtils.isUS(mContext)) {
                        if (!userInfoExtension.isFahrenheit() || !userInfoExtension.isImperial()) {
                            if (isUS_T_First) {
                                userInfoExtension.setFahrenheitEnabled(true);
                                userInfoExtension.setImperialEnabled(true);
                                UserDefaults.setFirstUS_T(mContext, false);
                            }

                        }
                    }
                    BHUartBinder.getInstance().writeUserInfo(
                            userInfoExtension.getUserInfo().getDataBytes(), mWritingCallback);
                } else {
                    if (ProtocolUtils.isUS(mContext)) {
                        if (!userInfoExtension.isFahrenheit() || !userInfoExtension.isImperial()) {
                            if (isUS_T_First) {
                                userInfoExtension.setFahrenheitEnabled(true);
                                userInfoExtension.setImperialEnabled(true);
                                UserDefaults.setFirstUS_T(mContext, false);
//                                發指令給手環
                                BHUartBinder.getInstance().writeUserInfo(
                                        userInfoExtension.getUserInfo().getDataBytes(), mWritingCallback);
                            }
                        }
                    }
                }
            } else if (cmd == BHCommands.OperationID_DrinkInfo_READ) {
                if (cmdResult != 0) {
                    Logger.d("读取喝水信息失败：cmd_result = %d", cmdResult);
                    BHUserPreference.setNeedSyncUserinfo(mContext, true);
                    return;
                }
                updateDrinkInfo(data);
            } else if (cmd == BHCommands.OperationID_Alarm_READ) {
                if (cmdResult != 0) {
                    Logger.d("读取闹钟信息失败：cmd_result = %d", cmdResult);
                    BHUserPreference.setNeedSyncUserinfo(mContext, true);
                    postNotificationWithName(NOTIFICATION_READING_ALARMS_FAILED, null);
                    return;
                }
                postNotificationWithName(NOTIFICATION_READING_ALARMS_SUCCESS, null);
                updateAlarms(data);
            } else if (cmd == BHCommands.OperationID_DeviceInfo_READ) {
                if (cmdResult != 0) {
                    Logger.d("读取设备信息失败：cmd_result = %d", cmdResult);
                    BHUserPreference.setNeedSyncUserinfo(mContext, true);
                    return;
                }
                updateDeviceInfo(data);
            } else if (cmd == BHCommands.OperationID_RecordsDate_READ) {
                if (cmdResult != 0) {
                    Logger.d("读取Flash记录的日期信息失败：cmd_result = %d", cmdResult);
                    return;
                }
                updateFlashRecordsDate(data);
            } else if (cmd == (byte) 0x91) {
                if (cmdResult != 0) {
                    Logger.d("读取 %s 失败：cmd_result = %d", CommandName.cmdToString(oper, extOper), cmdResult);
                }
                // Failure is only logged here; the payload is still handed to
                // updateInstantMeasure.
                updateInstantMeasure(data);
            }

            // Sport data is checked in a separate if after the chain above, and compared with the
            // signed byte value of 0x89.
            if (cmd == (byte) 0x89) {
                // 运动数据
                if (cmdResult != 0) {
                    Logger.d("读取 %s 失败：cmd_result = %d", CommandName.cmdToString(oper, extOper), cmdResult);
                    return;
                }
                switch (extOper) {
                    case 0x00:
                        updateTodaySportTotalData(data, true);
                        break;
                    // 步数
                    case 0x01:
                        updateTodayDetailStepData(data, true);
                        break;
                    // 心率
                    case 0x02:
                        updateTodayDetailHeartData(data, true);
                        break;
                    // 睡眠
                    case 0x03:
                        updateTodayDetailSleepData(data, true);
                        break;
                    // 训练
                    case 0x04:
                        updateTodayDetailExerciseData(data, true);
                        break;

                    // 历史数据：高4位为历史序号，低4位为数据类型
                    case 0x10:
                    case 0x20:
                    case 0x30:
                    case 0x40:
                    case 0x50:
                    case 0x60:
                    case 0x70:
                        // 历史总数
                        saveOldSportInfo("SportTotal", data, (byte) 16);
                        break;

                    case 0x11:
                    case 0x21:
                    case 0x31:
                    case 0x41:
                    case 0x51:
                    case 0x61:
                    case 0x71:
                        // 历史步数
                        saveOldSportInfo("SportWalk", data, (byte) 16);
                        break;
                    case 0x12:
                    case 0x22:
                    case 0x32:
                    case 0x42:
                    case 0x52:
                    case 0x62:
                    case 0x72:
                        // 历史心率
                        saveOldSportInfo("SportHeart", data, (byte) 16);
                        break;

                    // For sleep, masking keeps the history slot: 0x23 & 0xFC = 0x20, 0x13 & 0xFC =
                    // 0x10. saveOldSportInfo compares this value with getTN to find the matching
                    // stored day.
                    case 0x13:
                    case 0x23:
                    case 0x33:
                    case 0x43:
                    case 0x53:
                    case 0x63:
                    case 0x73:
                        // 历史睡眠
                        saveOldSportInfo("SportSleep", data,  (byte) (extOper & 0XFC));
                        break;

                    // For exercise, 0x24 & 0xFB = 0x20, so the value passed identifies the history
                    // slot, and the last-day check in saveOldSportInfo compares it with getTN of
                    // the list size.
                    case 0x14:
                    case 0x24:
                    case 0x34:
                    case 0x44:
                    case 0x54:
                    case 0x64:
                    case 0x74:
                        // 历史训练
                        saveOldSportInfo("SportExercise", data,  (byte) (extOper & 0XFB));
                        break;
                }
            }
        }
    }

    // 监听器接口

    private class NotifyIndicatorCallback implements IBHNotifyIndication {
        /**
         * Handles the same two pushed commands as the matching blocks of the outer
         * onNotifyDataReceived: stores today's total and ends a call.
         */
        @Override
        public void onNotifyDataReceived(BHMessage msg) {
            byte cmd = (byte) msg.cmd;
            byte ext_cmd = (byte) msg.ext_cmd;
            byte[] data = (byte[]) msg.obj;

            // 当天的运动总数
            if (cmd == (byte) 0x89 && ext_cmd == (byte) 0x00) {
                updateTodaySportTotalData(data, true);
            }

            if (cmd == (byte) 0x87 && ext_cmd == (byte) 0x0A) {
                endCall();
            }
        }
    }

    /**
     * GPS notifications stay inside the app through LocalBroadcastManager, while camera actions
     * use sendPhotoBroadcast, which goes out through the system broadcast of mContext.
     */
    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void sendPhotoBroadcast(String action) {
       Intent intent = new Intent();
       intent.setAction(action);
       mContext.sendBroadcast(intent);
    }

    /**
     * 添加监听 - VAR_ALARMS_INFO
     *
     * @param observer 观察者
     */
    public void addObserverForAlarmsInfo(JKVObserver observer) {
        // Thin wrappers that tie an observer to one KVO key; each add must be matched by the
        // remove for the same key, or the observer stays registered on the shared singleton.
        addObserverForKey(observer, VAR_ALARMS_INFO);
    }

    public void removeObserverForAlarmsInfo(JKVObserver observer) {
        removeObserver(observer, VAR_ALARMS_INFO);
    }

    public void addObserverForDeviceInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_DEVICE_INFO);
    }

    public void removeObserverForDeviceInfo(JKVObserver observer) {
        removeObserver(observer, VAR_DEVICE_INFO);
    }

    public void addObserverForUserInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_USER_INFO);
    }

    public void removeObserverForUserInfo(JKVObserver observer) {
        removeObserver(observer, VAR_USER_INFO);
    }

    public void addTodayStepsObserver(JKVObserver observer) {
        addObserverForKey(observer, BHDataManager.VAR_TODAY_STEPS);
    }

    public void removeTodayStepsObserver(JKVObserver observer) {
        removeObserver(observer, BHDataManager.VAR_TODAY_STEPS);
    }

    public void addObserverForTodayExerciseInfo(JKVObserver observer) {
        addObserverForKey(observer, BHDataManager.VAR_TODAY_EXERCISE);
    }

    public void removeObserverForTodayExerciseInfo(JKVObserver observer) {
        removeObserver(observer, BHDataManager.VAR_TODAY_EXERCISE);
    }

    public void addObserverForTodayHRInfo(JKVObserver observer) {
        addObserverForKey(observer, BHDataManager.VAR_TODAY_HEART_RATE);
    }

    public void removeObserverForTodayHRInfo(JKVObserver observer) {
        removeObserver(observer, BHDataManager.VAR_TODAY_HEART_RATE);
    }

    public void addObserverForTodaySleepInfo(JKVObserver observer) {
        addObserverForKey(observer, BHDataManager.VAR_TODAY_SLEEP);
    }

    public void removeObserverForTodaySleepInfo(JKVObserver observer) {
        removeObserver(observer, BHDataManager.VAR_TODAY_SLEEP);
    }

    /**
     *
     * @param observer 观察者监听一次性的心率血压数据
     */
    public void addObserForDetectionBloodInfo(JKVObserver observer){
        // Observers here receive instantMeasureBloodInfo both after a stored-list read and after a
        // single pushed reading.
        addObserverForKey(observer,BHDataManager.VAR_INSTANT_MEASURE_INFO);

    }

    public void removeObserverForDetectionBloodInfo(JKVObserver observer){
        removeObserver(observer,BHDataManager.VAR_INSTANT_MEASURE_INFO);
    }
    /**
     *
     * @param observer 观察者监听心率测试结束
     */
    public void addObserForDetectionEndInfo(JKVObserver observer){
        addObserverForKey(observer,BHDataManager.VAR_DETECTION_HEART_END);

    }

    public void removeObserverForDetectionEndInfo(JKVObserver observer){
        removeObserver(observer,BHDataManager.VAR_DETECTION_HEART_END);
    }

    /**
     *
     * @param observer 观察者监听血压测试结束
     */
    public void addObserForDetectionBloodEndInfo(JKVObserver observer){
        addObserverForKey(observer,BHDataManager.VAR_DETECTION_BLOOD_END);

    }

    public void removeObserForDetectionBloodEndInfo(JKVObserver observer){
        removeObserver(observer,BHDataManager.VAR_DETECTION_BLOOD_END);
    }

    /**
     * 删除用户数据
     */
    public void deleteAllUserData(){
//        删除用户信息、闹钟、设备信息、瞬时测量的血压心率信息
        userInfoExtension.removeFromPreference(mContext);
        // Removing the preference first and then reading it back rebuilds the object from
        // defaults; the change is published so screens reset.
        userInfoExtension = new BHUserInfoExtension(BHUserInfoExtension.readFromPreference(mContext));
        didSetKVO(VAR_USER_INFO, userInfoExtension);

        alarmsInfo.removeFromPreference(mContext);
        alarmsInfo = BHAlarmsInfo.resumeFromPreference(mContext);
        didSetKVO(VAR_ALARMS_INFO, alarmsInfo);

        deviceInfoExtension.removeFromPreference(mContext);
        deviceInfoExtension = BHDeviceInfoExtension.newInstance(mContext);
        didSetKVO(VAR_DEVICE_INFO, deviceInfoExtension);

        instantMeasureBloodInfo = BHInstantMeasureBloodInfo.resumeFromPreference(mContext);

        // Clears every stored single measurement and, through deleteTable, the daily sport
        // records, then runs the database restore again for today.
        LitePal.deleteAll(BloodInfo.class);
        LitePal.deleteAll(HeartReatInfo.class);
//删除运动数据
        BHSQLiteOpenHelper helper = BHSQLiteOpenHelper.getInstance(mContext);
        helper.deleteTable();

        resumeTodaySportInfoFromDB();
    }

    public void deleteSUserData(){
        // Only the cached user settings are reset; nothing is published and no other data is
        // removed.
        userInfoExtension.removeFromPreference(mContext);
        userInfoExtension = new BHUserInfoExtension(BHUserInfoExtension.readFromPreference(mContext));

    }

    /**
     * Saves every non-system app not yet listed as a NoticePersonalInfo row with state and flag 0
     * and its icon. The caller's app name and any app whose label already exists with flag 0 are
     * left out, so re-running adds only new apps.
     */
    private void getAppList(String name_) {
        PackageManager packageManager = mContext.getPackageManager();
        int flags = 0;
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(flags);
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo packageInfo = installedPackages.get(i);
            // Apps are matched by their display label, not by package name, so two apps sharing a
            // label are stored only once.
            String name = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();

            //过滤系统的APP
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                //过滤本应用及已保存的app


                boolean is = true;
                // The saved names are queried again for each package, so apps added earlier in
                // this same loop are already seen as present.
                List<NoticePersonalInfo> objects = LitePal.select("name").where("flag = ?", "0").find(NoticePersonalInfo.class);
                if (name.equals(name_)) {
                    is = false;
                }
                for (int j = 0; j < objects.size(); j++) {
                    if (objects.get(j).name.equals(name)) {
                        is = false;
                    }
                }
                if (is) {
                    NoticePersonalInfo info = new NoticePersonalInfo();
                    info.name = name;
                    info.packageName = packageInfo.packageName;
                    info.state = 0;
                    // The icon is converted to a bitmap and then to the form NoticeUtils.img
                    // produces, so the list can show it without asking the PackageManager again.
                    info.image = NoticeUtils.img(NoticeUtils.DrawableToBitmap(packageInfo.applicationInfo.loadIcon(mContext.getPackageManager())));
                    info.flag = 0;
                    info.save();
                }
            }
        }
    }

}
