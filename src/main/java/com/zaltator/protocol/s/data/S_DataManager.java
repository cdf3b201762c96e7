/*
 * Wraps the K6 Bluetooth SDK for one watch and keeps its data in a local LitePal database.
 * Outgoing methods build SDK structs from app settings and hand them to the send manager.
 * Listeners registered in getRcvData store incoming sport, sleep, heart and setting records, and
 * getSendState turns send results into onBack callbacks. Query methods then rebuild per-day views
 * from the stored rows: sleep stages, 10-minute heart grids, hourly steps and optional Google Fit
 * uploads. init must run once before any other call, because it binds the SDK managers, seeds
 * default rows and registers every listener.
 */
package com.zaltator.protocol.s.data;

import android.content.Context;
import android.telecom.TelecomManager;
import android.os.Build;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ce.com.cenewbluesdk.entity.k6.K6NoDisturbSummary;
import ce.com.cenewbluesdk.entity.k6.K6_Action;
import ce.com.cenewbluesdk.entity.k6.K6_CESyncTime;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_DRINK_ALARM;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_FIND_PHONE_OR_DEVICE;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_HAND_RISE_SWITCH;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_HEART_AUTO_SWITCH;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_TARGET_ALARM;
import ce.com.cenewbluesdk.entity.k6.K6_HeartStruct;
import ce.com.cenewbluesdk.entity.k6.K6_Mix_sport_Struct;
import ce.com.cenewbluesdk.entity.k6.K6_NoDisturb;
import ce.com.cenewbluesdk.entity.k6.K6_SEND_APP_SPORT_STRUCT;
import ce.com.cenewbluesdk.entity.k6.K6_SendAlarmInfoStruct;
import ce.com.cenewbluesdk.entity.k6.K6_SendGoal;
import ce.com.cenewbluesdk.entity.k6.K6_SendUserInfo;
import ce.com.cenewbluesdk.entity.k6.K6_SittingRemind;
import ce.com.cenewbluesdk.entity.k6.K6_Sleep;
import ce.com.cenewbluesdk.entity.k6.K6_Sport;
import ce.com.cenewbluesdk.entity.k6.K6_UnitSettingStruct;
import ce.com.cenewbluesdk.proxy.BleFactory;
import ce.com.cenewbluesdk.proxy.IK6AnalysiDevRcvDataManager;
import ce.com.cenewbluesdk.proxy.IK6SendDataManager;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.googlefit.GoogleFitSync;
import com.zaltator.protocol.jkvo.JKVObservable;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.datamodel.HealthData;
import com.zaltator.protocol.s.datamodel.HeartDeatils;
import com.zaltator.protocol.s.datamodel.Identifier;
import com.zaltator.protocol.s.datamodel.SleepData;
import com.zaltator.protocol.s.datamodel.SleepDetails;
import com.zaltator.protocol.s.datamodel.SportDetails;
import com.zaltator.protocol.s.datamodel.SportHeart;
import com.zaltator.protocol.s.datamodel.SportHourSteps;
import com.zaltator.protocol.s.datamodel.SportStruct;
import com.zaltator.protocol.s.datamodel.SportStructToday;
import com.zaltator.protocol.s.datamodel.SportTotal;
import com.zaltator.protocol.s.setting.AlarmSetting;
import com.zaltator.protocol.s.setting.ReceiveSettingData;
import com.zaltator.protocol.util.TimeUtils;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.LitePal;

public class S_DataManager extends JKVObservable {

    /**
     * Created lazily inside getInstance under the sSync lock, so concurrent first calls still
     * share one instance.
     */
    private static S_DataManager ourInstance;
    private static final Object sSync = new Object();
    private AudioManager mAudioManager;
    private Vibrator mVibrator;
    /**
     * Four shared worker threads run sleep and heart persistence and Google Fit calls. Tasks
     * submitted here have no ordering guarantee relative to each other or to the SDK callback
     * thread.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(4);
    /**
     * Set only by init. Every send method dereferences it, so calling one before init fails with a
     * NullPointerException.
     */
    private IK6SendDataManager sendDataManager;
    /**
     * Also set only by init. getRcvData registers all receive listeners on this manager.
     */
    private IK6AnalysiDevRcvDataManager analysiDevRcvDataManager;
    /**
     * Ten seconds in milliseconds. It is used both as the vibration length and as the delay before
     * the background thread stops the find-phone ringtone.
     */
    private static final long RING_DURATION = 10000;
    private Ringtone ringtone;
    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * Activity alive.
     */
    public Context mContext;
    /**
     * Ring-stream volume captured just before find-phone raises it to the maximum. stopRingtone or
     * the delayed thread in defaultCallMediaPlayer restores it.
     */
    private int savedRingVolume;

    private S_DataManager() {
    }

    /**
     * Takes the lock on every call, not only on first creation, so each access pays the
     * synchronization cost.
     */
    public static S_DataManager getInstance() {
        synchronized (sSync) {
            if (ourInstance == null) {
                ourInstance = new S_DataManager();

            }
            return ourInstance;
        }
    }

    /**
     * The steps run in a required order: the SDK managers and AudioManager first, then the seeded
     * database rows, then the listeners that depend on both.
     */
    public void init(Context context) {

        this.mContext = context.getApplicationContext();
        // This is the only factory call in the class that passes a context. Every later call uses
        // the no-argument getInstance.
        BleFactory.getInstance(mContext).getK6Proxy();
        sendDataManager = BleFactory.getInstance().getK6Proxy().getSendHelper();
        analysiDevRcvDataManager = BleFactory.getInstance().getK6Proxy().getK6AnalysiDevManager();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The Identifier row must exist before isS_OR_Z is evaluated. On a fresh install it is
        // seeded with 2, so S_Tools.is_S_OR_Z becomes true.
        initFlag();
        S_Tools.is_S_OR_Z = isS_OR_Z();
        initSettingData();
        initAlarmSetting();
        // Listeners are registered last, after sendDataManager is set, because some of them (phone
        // control) send replies through it.
        getRcvData();
        getSendState();
    }

    /**
     * Inserts a single Identifier row holding 2 only when the table is empty. An existing value
     * set by updateIdentifier is never overwritten here.
     */
    private void initFlag() {

        Identifier key = LitePal.findFirst(Identifier.class);

        if (key == null) {
            Identifier identifier = new Identifier();
            identifier.setIdentifier(2);
            identifier.save();
        }
    }

    /**
     * Forwards the MAC address unchanged to the SDK proxy. Connection progress is reported through
     * the SDK, not through this class.
     */
    public void connectDev(String MAC) {

        BleFactory.getInstance().getK6Proxy().connectDev(MAC);
    }

    public void disConnect() {

        BleFactory.getInstance().getK6Proxy().disConnect();
    }

    public boolean connectOk() {

        return BleFactory.getInstance().getK6Proxy().isConnectOK();
    }

    /**
     * The result comes back asynchronously. The matching send listener calls onBack.onFaile on
     * failure and only logs on success.
     */
    public void heartSwitchOffOn(int onOff) {
        K6_DATA_TYPE_HEART_AUTO_SWITCH k6_data_type_heart_auto_switch = new K6_DATA_TYPE_HEART_AUTO_SWITCH(onOff);
        sendDataManager.sendK6_DATA_TYPE_HEART_AUTO_SWITCH(k6_data_type_heart_auto_switch);
    }

    /**
     * 发送通知信息
     *
     * @param info
     * @param appName
     * @param type    0 表示短信，1 表示来电 2 其它  ->  QQ,微信，facebook，line
     */
    public void sendMessage_notice(String info, String appName, byte type) {
        // For an incoming call (type 1), appName is sent in the content position and the second
        // text is empty. For every other type, info comes first and appName second.
        if (type == 1) {
            sendDataManager.sendMessage_notice(System.currentTimeMillis(), appName, "", type);
        } else {
            sendDataManager.sendMessage_notice(System.currentTimeMillis(), info, appName, type);
        }
    }

    /**
     * 用户信息
     *
     * @param sex     性别：0：男，1：女
     * @param height  身高: (cm)
     * @param weight  体重： (kg)
     * @param age
     * @param invalid
     */
    public void userInfo(int sex, int height, int weight, int age, int invalid) {
        //传个步数进去，默认10000
        K6_SendUserInfo userInfo = new K6_SendUserInfo(10000, sex, height, weight, age, invalid);
        // The step goal is fixed at 10000 in this struct, independent of the value sent by
        // sendGoal.
        sendDataManager.sendUserInfo(userInfo);
    }


    /**
     * Time 设置当前时间
     */
    public void sycTime(int week) {

        // The offset is TimeZone.getOffset at the current instant in milliseconds, so daylight
        // saving is included. week is narrowed to a byte, so the caller must pass a small value.
        K6_CESyncTime k6CESyncTime = new K6_CESyncTime(System.currentTimeMillis(), TimeZone.getDefault().getOffset(System.currentTimeMillis()), (byte) week);
        sendDataManager.sendTime(k6CESyncTime);
    }

    /**
     * 发送勿扰数据
     *
     * @param onOff
     * @param startHour
     * @param startMin
     * @param endhour
     * @param endMin
     */
    public void sendNoDisturb(int onOff, int startHour, int startMin, int endhour, int endMin) {

        // The SDK takes a list of quiet windows but only one is ever built here. onOff applies to
        // the whole list.
        ArrayList<K6_NoDisturb> alarmList = new ArrayList<>();

        K6_NoDisturb noDisturb = new K6_NoDisturb(startHour, startMin, endhour, endMin);
        alarmList.add(noDisturb);
        // Success or failure is reported later through a send-result listener, not by this call.
        sendDataManager.sendNoDisturb(alarmList, onOff);

    }

    /**
     * 发送久坐提醒
     *
     * @param iWitch
     * @param iNoonCloseOpen
     * @param loop
     * @param StartHour
     * @param StartMin
     * @param EndHour
     * @param EndMin
     */
    public void sedentarySetting(int iWitch, int iNoonCloseOpen, int loop, int StartHour, int StartMin, int EndHour, int EndMin) {

        // All seven values pass through unchanged. The method does no range checks on hours or
        // minutes.
        K6_SittingRemind sittingRemind = new K6_SittingRemind(iWitch, iNoonCloseOpen, loop, StartHour, StartMin, EndHour, EndMin);
        sendDataManager.sendSittingRemind(sittingRemind);

    }

    /**
     * 发送 喝水提醒
     *
     * @param onoff
     * @param interval
     * @param StartHour
     * @param StartMin
     * @param EndHour
     * @param EndMin
     */
    public void drinkWarn(int onoff, int interval, int StartHour, int StartMin, int EndHour, int EndMin) {

        // interval and the time window pass through unchanged, in the same order the receive
        // listener later reads them back.
        K6_DATA_TYPE_DRINK_ALARM alarm = new K6_DATA_TYPE_DRINK_ALARM(onoff, interval, StartHour, StartMin, EndHour, EndMin);
        sendDataManager.sendK6_DATA_TYPE_DRINK_ALARM(alarm);

    }

    /**
     * 结束通话
     */
    public void endWatchCall() {

        // Sends the SDK call command with no argument, unlike the phone-control listener, which
        // sends sendCall(2) after rejecting a call.
        sendDataManager.sendCall();
    }

    /**
     * 出厂设置
     */
    public void sendRestoreFactory() {

        // Sends the SDK's device restart command. Nothing in this class changes locally as a
        // result.
        sendDataManager.sendDeviceRestart();
    }


    /**
     * 抬手提醒
     *
     * @param onoff
     * @param start_hour
     * @param start_min
     * @param end_hour
     * @param end_min
     */
    public void raiseSetting(int onoff, int start_hour, int start_min, int end_hour, int end_min) {

        K6_DATA_TYPE_HAND_RISE_SWITCH handRaise = new K6_DATA_TYPE_HAND_RISE_SWITCH(onoff, start_hour, start_min, end_hour, end_min);
        sendDataManager.sendK6_DATA_TYPE_HAND_RISE_SWITCH(handRaise);
    }

    public void photograph(boolean onOff) {
        // Only toggles the device-side camera mode. Shutter presses come back through the
        // RCVD_TAKE_PHOTOS_k6 listener.
        sendDataManager.sendPhotoSwitch(onOff);
    }

    /**
     * 发送单位设置：type 为 1 时发送公制，其余发送英制
     */
    public void unitSetting(int type) {
        //重量单位千克 -- 0 ， 磅 -- 1 ； 距离单位公里 -- 0 ， 英里-- 1 ； 温度单位摄氏度 --0， 华氏度 -- 1 。
        if (type == 1) {
            // Per the code table above, (0, 0, 0) means kilograms, kilometres and Celsius.
            K6_UnitSettingStruct k6DataTypeUnitAlarm = new K6_UnitSettingStruct(0, 0, 0);
            sendDataManager.sendUnitSetting(k6DataTypeUnitAlarm);
        } else {
            // (1, 1, 0) switches weight and distance to pounds and miles but keeps temperature at
            // Celsius. The receive listener therefore stores metricSystem 2 for this case.
            K6_UnitSettingStruct k6DataTypeUnitAlarm = new K6_UnitSettingStruct(1, 1, 0);
            sendDataManager.sendUnitSetting(k6DataTypeUnitAlarm);
        }
    }

    /**
     * APP发送GPS运动
     *
     * @param sportType 0000：默认值，不存在的类型
     *                  0001：室内跑步
     *                  0002：室外跑步
     *                  0003：室内步行
     *                  0004：室外步行
     *                  0005：徒步
     *                  0006：山地越野
     *                  0007：山地骑行
     *                  0008：公路骑行
     * @param status    APP 运动状态(APP 发送数据时的状态，和手环的运动状态定义是不一样的)
     *                  0：默认值
     *                  1：准备，告知手环准备
     *                  2：暂停
     *                  3：开始
     *                  4：结束
     * @param time      运动时间 单位秒
     * @param distance  单位米
     */
    public void appGpsSport(int sportType, int status, int time, int distance) {
        // Values pass through unchanged. When the device later reports status 4 for an app sport,
        // the RCVD_APP_SPORT listener broadcasts a GPS stop.
        K6_SEND_APP_SPORT_STRUCT k6_SEND_APP_SPORT_STRUCT = new K6_SEND_APP_SPORT_STRUCT(sportType, status, time, distance);
        sendDataManager.sendAppSport(k6_SEND_APP_SPORT_STRUCT);
    }

    /**
     * 发送目标
     *
     * @param steps
     * @param calorie
     */
    public void sendGoal(int steps, int calorie) {
        //步数和卡路里由APP 设置，其余使用固定值
        K6_SendGoal mK6SendGoal = new K6_SendGoal(steps, 6000, calorie, 480, 120);
        // Only steps and calorie vary between calls. The other three goal fields stay constant on
        // every send.
        sendDataManager.sendGoal(mK6SendGoal);
    }

    /**
     * 发送所有未删除的闹钟
     */
    public void sendAlarm() {
        // Reads every stored alarm row, including removed ones, and then filters.
        List<AlarmSetting> alarms = LitePal.findAll(AlarmSetting.class);

        ArrayList<K6_SendAlarmInfoStruct> alarmList = new ArrayList<>();


        // Removed alarms are skipped, so the list sent can hold fewer than five entries. Each
        // entry carries only week_repeat[0] and an empty label.
        for (AlarmSetting alarm : alarms) {
            if (!alarm.isRemoved()) {
                K6_SendAlarmInfoStruct k6SendAlarmInfoStruct = new K6_SendAlarmInfoStruct(alarm.week_repeat[0], alarm.hour, alarm.min, alarm.switchState, "");
                alarmList.add(k6SendAlarmInfoStruct);
            }
        }
        sendDataManager.sendAlarmInfo(alarmList);

    }

    /**
     * Registers each receive listener by an SDK key string, and every listener returns false.
     * Sport, sport-heart, alarm and setting listeners run on the SDK callback thread. Sleep and
     * daily-heart rows are written on threadPool, so they may be stored after the callback has
     * returned.
     */
    private void getRcvData() {

        // Each K6_Sport record is a cumulative sample: its step, distance and calorie values are
        // running totals at getStarTime, which is in seconds.
        analysiDevRcvDataManager.addBleDataResultListner("RCVD_SPORT_DATA_k6", (List<K6_Sport> sportList) -> {

            for (int i = 0; i < sportList.size(); i++) {

                // S_Tools.startTime is compared with second-based start times here. The
                // daily-heart listener multiplies it by 1000 because heart times are in
                // milliseconds.
                if (S_Tools.startTime < sportList.get(i).getStarTime()) {

                    SportTotal sportTotal = new SportTotal();
                    sportTotal.setCalories(sportList.get(i).getCalories());
                    long time = sportList.get(i).getStarTime();
                    sportTotal.setStarTime(time);
                    // getDateTime takes milliseconds, so the second-based start time is scaled
                    // before it becomes the dateStr used by the date queries.
                    sportTotal.setDateStr(S_Tools.getDateTime(time * 1000));
                    sportTotal.setDistance(sportList.get(i).getDistance());
                    sportTotal.setDuration(sportList.get(i).getDuration());
                    sportTotal.setWalkSteps(sportList.get(i).getWalkSteps());
                    sportTotal.save();
                }

            }
            // Because samples are cumulative, the row with the highest walksteps for today is the
            // latest total. onDataChangeInterface is used without a null check, so it must be set
            // before sport data arrives.
            SportTotal sportTotalDb = LitePal.where("datestr = ?", S_Tools.getDateTime(System.currentTimeMillis())).order("walksteps desc").findFirst(SportTotal.class);
            onDataChangeInterface.onDataChanage(sportTotalDb);
            Logger.d("运动数据sportList" + sportList);

            return false;
        });
        analysiDevRcvDataManager.addBleDataResultListner("RCVD_SLEEP_DATA_k6", (ArrayList<K6_Sleep> list) -> {
            // Saving on the pool keeps the callback short. Records may land in the database after
            // getSleepDetails has already been called.
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (list.size() != 0) {

                        for (int i = 0; i < list.size(); i++) {

                            // Records at or before S_Tools.startTime (in seconds) are dropped, so
                            // only newer sleep states are stored.
                            if (S_Tools.startTime < list.get(i).getStartTime()) {
                                SleepData sleepData = new SleepData();
                                sleepData.setStartMin(list.get(i).getStartMin());
                                sleepData.setSleepType(list.get(i).getSleepType());
                                sleepData.setStartTime(list.get(i).getStartTime());
                                sleepData.save();
                            }
                        }
                    }
                }
            });

            Logger.d("睡眠数据" + list);
            return false;
        });
        analysiDevRcvDataManager.addBleDataResultListner("RCVD_Daily_Heart_k6", (ArrayList<K6_HeartStruct> list) -> {

            threadPool.execute(() -> {
                if (list.size() != 0) {
                    for (int i = 0; i < list.size(); i++) {

                        // Heart times are in milliseconds, so the second-based startTime threshold
                        // is scaled by 1000 before comparing.
                        if (S_Tools.startTime * 1000 < list.get(i).getTime()) {
                            HealthData healthData = new HealthData();
                            healthData.setTime(list.get(i).getTime());
                            healthData.setHeartNums(list.get(i).getHeartNums());
                            healthData.save();

                        }
                    }
                }
            });
            Logger.d("日常心率数据" + list);
            Logger.d("日常心率数据 心率个数：" + list.size());

            return false;
        });
        // Accepts this SDK key and ignores its payload.
        analysiDevRcvDataManager.addBleDataResultListner("RCVD_SPORT_HEART_FOR_SHOW", list -> false);
        // Every sport-heart point is saved, with no startTime filter, so the same points delivered
        // twice are stored twice.
        analysiDevRcvDataManager.addBleDataResultListner("RCVD_Sport_Heart_k6", (List<K6_HeartStruct> list) -> {

            for (int i = 0; i < list.size(); i++) {

                SportHeart sportHeart = new SportHeart();
                sportHeart.setTime(list.get(i).getTime());
                sportHeart.setHeartNums(list.get(i).getHeartNums());
                sportHeart.save();
            }

            return false;
        });
        analysiDevRcvDataManager.addBleDataResultListner("RCVD_MIX_SPORT_DATA_k6", (List<K6_Mix_sport_Struct> list) -> {

            for (int i = 0; i < list.size(); i++) {
                // Only mixed-sport records whose getTotalTime exceeds 300 are kept. Shorter
                // sessions are dropped without logging.
                if (list.get(i).getTotalTime() > 300) {
                    SportStruct sportStruct = new SportStruct();
                    sportStruct.setSport_type(list.get(i).getSport_type());
                    long starTime = list.get(i).getStartTime();
                    sportStruct.setStartTime(starTime);
                    sportStruct.setEndTime(list.get(i).getEndTime());
                    sportStruct.setCalories(list.get(i).getCalories());
                    sportStruct.setDistance(list.get(i).getDistance());
                    sportStruct.setAvgHr(list.get(i).getAvgHr());
                    sportStruct.setStep(list.get(i).getStep());
                    sportStruct.setMaxHr(list.get(i).getMaxHr());
                    sportStruct.setTotalTime(list.get(i).getTotalTime());

                    // startTime is passed to getDateTime unscaled. deleteSDatabase also compares
                    // SportStruct starttime with a millisecond day start, so these records hold
                    // milliseconds.
                    sportStruct.setDateStr(S_Tools.getDateTime(starTime));
                    sportStruct.save();
                }
            }
            Logger.d("运动数据：" + list);
            Logger.d("运动个数：" + list.size());

            return false;
        });

        // The nth received alarm (counting from 0) overwrites the nth stored AlarmSetting row by
        // its id. For example, with three received alarms, rows 0, 1 and 2 are updated and rows 3
        // and 4 keep their values.
        analysiDevRcvDataManager.addBleDataResultListner("RCVD_ALARM_k6", (List<K6_SendAlarmInfoStruct> list) -> {
            List<AlarmSetting> mAlarmList = getAlarmList();

            int count = -1;

            for (int index = 0; index < list.size(); index++) {

                AlarmSetting alarm = new AlarmSetting();     //需要更新的闹铃
                alarm.week_repeat[0] = list.get(index).getWeek_repeat();
                alarm.hour = list.get(index).getHour();
                alarm.min = list.get(index).getMin();

                // LitePal skips fields left at their Java default during update. setToDefault
                // forces a received 0 to be written rather than leaving the old stored value.
                if (alarm.min == 0) {
                    alarm.setToDefault("min");
                }
                alarm.switchState = list.get(index).getSwitchState();
                if (alarm.switchState == 0) {
                    alarm.setToDefault("switchState");
                }
                count++;

                // The inner loop only reaches i == count for count between 0 and 4, so received
                // alarms beyond the fifth update nothing.
                for (int i = 0; i < 5; i++) {
                    if (i < count) {
                        continue;
                    } else if (i == count) {
                        alarm.update(mAlarmList.get(i).id);
                    } else {
                        break;
                    }
                }
            }
            return false;
        });
        analysiDevRcvDataManager.addBleDataResultListner("RCVD_K6_DATA_TYPE_HEART_AUTO_SWITCH", (K6_DATA_TYPE_HEART_AUTO_SWITCH k6_data_type_heart_auto_switch) -> {
            // A fresh ReceiveSettingData plus updateAll writes only the assigned fields, to every
            // row. initSettingData keeps a single row in that table.
            ReceiveSettingData settingData = new ReceiveSettingData();

            settingData.heartDetectionSwitch = k6_data_type_heart_auto_switch.getOnoff();
            if (settingData.heartDetectionSwitch == 0) {
                settingData.setToDefault("heartDetectionSwitch");
            }
            // updateAll has no condition, so it changes all rows. Fields not touched here keep
            // their stored values.
            settingData.updateAll();

            return false;
        });
        analysiDevRcvDataManager.addBleDataResultListner("RCVD_K6_DATA_TYPE_HAND_RISE_SWITCH", (K6_DATA_TYPE_HAND_RISE_SWITCH k6_data_type_hand_rise_switch) -> {

            ReceiveSettingData settingData = new ReceiveSettingData();
            // Each of the five hand-raise fields follows the same rule: a zero is pushed through
            // setToDefault so that midnight or "off" is stored, not skipped.
            settingData.raiseWakeSwitch = k6_data_type_hand_rise_switch.getOnoff();
            if (settingData.raiseWakeSwitch == 0) {
                settingData.setToDefault("raiseWakeSwitch");
            }

            settingData.raiseWakeStartHour = k6_data_type_hand_rise_switch.getStart_hour();
            if (settingData.raiseWakeStartHour == 0) {
                settingData.setToDefault("raiseWakeStartHour");
            }

            settingData.raiseWakeStartMinues = k6_data_type_hand_rise_switch.getStart_min();
            if (settingData.raiseWakeStartMinues == 0) {
                settingData.setToDefault("raiseWakeStartMinues");
            }

            settingData.raiseWakeEndHour = k6_data_type_hand_rise_switch.getEnd_hour();
            if (settingData.raiseWakeEndHour == 0) {
                settingData.setToDefault("raiseWakeEndHour");
            }

            settingData.raiseWakeEndMinues = k6_data_type_hand_rise_switch.getEnd_min();
            if (settingData.raiseWakeEndMinues == 0) {
                settingData.setToDefault("raiseWakeEndMinues");
            }
            settingData.updateAll();
            return false;
        });
        analysiDevRcvDataManager.addBleDataResultListner("RCVD_K6_DATA_TYPE_DRINK_ALARM", (K6_DATA_TYPE_DRINK_ALARM k6_data_type_drink_alarm) -> {
            ReceiveSettingData settingData = new ReceiveSettingData();
            // Six drink-reminder fields are stored. Any that arrive as 0 are forced through
            // setToDefault so the zero overwrites the old value.
            settingData.drinkSwitch = k6_data_type_drink_alarm.getOnoff();
            if (settingData.drinkSwitch == 0) {
                settingData.setToDefault("drinkSwitch");
            }

            settingData.drinkStartHour = k6_data_type_drink_alarm.getStart_hour();
            if (settingData.drinkStartHour == 0) {
                settingData.setToDefault("drinkStartHour");
            }

            settingData.drinkStartMinues = k6_data_type_drink_alarm.getStart_min();
            if (settingData.drinkStartMinues == 0) {
                settingData.setToDefault("drinkStartMinues");
            }

            settingData.drinkEndHour = k6_data_type_drink_alarm.getEnd_hour();
            if (settingData.drinkEndHour == 0) {
                settingData.setToDefault("drinkEndHour");
            }

            settingData.drinkEndMinues = k6_data_type_drink_alarm.getEnd_min();
            if (settingData.drinkEndMinues == 0) {
                settingData.setToDefault("drinkEndMinues");
            }

            settingData.drinkInterval = k6_data_type_drink_alarm.getInterval();
            if (settingData.drinkInterval == 0) {
                settingData.setToDefault("drinkInterval");
            }
            settingData.updateAll();
            return false;
        });

        analysiDevRcvDataManager.addBleDataResultListner("RCVD_DEV_UNITSET_k6", (K6_UnitSettingStruct k6_unitSettingStruct) -> {

            // Logs the three units the device reports before they are stored.
            Logger.d("重量单位: %d 距离单位: %d 天气单位: %d ", k6_unitSettingStruct.getmWeightUnit(), k6_unitSettingStruct.getmDistanceUnit(), k6_unitSettingStruct.getmWeatherUnit());
            ReceiveSettingData settingData = new ReceiveSettingData();
            settingData.weightUnit = k6_unitSettingStruct.getmWeightUnit();
            if (settingData.weightUnit == 0) {
                settingData.setToDefault("weightUnit");
            }

            settingData.distanceUnit = k6_unitSettingStruct.getmDistanceUnit();
            if (settingData.distanceUnit == 0) {
                settingData.setToDefault("distanceUnit");
            }

            settingData.TUnit = k6_unitSettingStruct.getmWeatherUnit();
            if (settingData.TUnit == 0) {
                settingData.setToDefault("TUnit");
            }

            // metricSystem becomes 1 only when all three units are 0, and 2 otherwise. It is
            // always non-zero, so no setToDefault is needed, and isImperial reads it. For example,
            // units (1, 1, 0) give metricSystem 2.
            if (settingData.weightUnit == 0 && settingData.distanceUnit == 0 && settingData.TUnit == 0) {
                settingData.metricSystem = 1;
            } else {
                settingData.metricSystem = 2;
            }
            settingData.updateAll();

            return false;
        });


        analysiDevRcvDataManager.addBleDataResultListner("RCVD_SITTING_REMIND_k6", (K6_SittingRemind k6_sittingRemind) -> {

            // Logs the sedentary settings before they are stored.
            Logger.d("久坐开关: %d 勿打扰开关: %d 重复与否: %d 开始小时: %d 结束小时: %d ", k6_sittingRemind.getSwitch_flag(), k6_sittingRemind.getNoon_onoff(), k6_sittingRemind.getRepeat(), k6_sittingRemind.getStart_time_hour(), k6_sittingRemind.getEnd_time_hour());
            ReceiveSettingData settingData = new ReceiveSettingData();
            settingData.sedentarySwitch = k6_sittingRemind.getSwitch_flag();
            if (settingData.sedentarySwitch == 0) {
                settingData.setToDefault("sedentarySwitch");
            }

            settingData.sedentaryAaronLi = k6_sittingRemind.getNoon_onoff();
            if (settingData.sedentaryAaronLi == 0) {
                settingData.setToDefault("sedentaryAaronLi");
            }

            // sedentaryRepeat has no setToDefault branch, so a received 0 leaves the stored mask
            // unchanged (0x7f after seeding).
            settingData.sedentaryRepeat = k6_sittingRemind.getRepeat();

            settingData.sedentaryStartHour = k6_sittingRemind.getStart_time_hour();
            if (settingData.sedentaryStartHour == 0) {
                settingData.setToDefault("sedentaryStartHour");
            }

            settingData.sedentaryStartMinues = k6_sittingRemind.getStart_time_min();
            if (settingData.sedentaryStartMinues == 0) {
                settingData.setToDefault("sedentaryStartMinues");
            }

            settingData.sedentaryEndHour = k6_sittingRemind.getEnd_time_hour();
            if (settingData.sedentaryEndHour == 0) {
                settingData.setToDefault("sedentaryEndHour");
            }

            settingData.sedentaryEndMinues = k6_sittingRemind.getEnd_time_min();
            if (settingData.sedentaryEndMinues == 0) {
                settingData.setToDefault("sedentaryEndMinues");
            }
            settingData.updateAll();
            return false;
        });

        analysiDevRcvDataManager.addBleDataResultListner("RCVD_TYPE_TARGET_ALARM", (K6_DATA_TYPE_TARGET_ALARM k6_data_type_target_alarm) -> {
            ReceiveSettingData settingData = new ReceiveSettingData();

            settingData.targetWarn = k6_data_type_target_alarm.getOnoff();
            if (settingData.targetWarn == 0) {
                settingData.setToDefault("targetWarn");
            }

            settingData.updateAll();

            return false;
        });

        // 接收勿打扰
        analysiDevRcvDataManager.addBleDataResultListner("RCVD_NO_DISTURB_k6", (K6NoDisturbSummary k6NoDisturbSummary) -> {

            ArrayList<K6_NoDisturb> list = k6NoDisturbSummary.getList();
            ReceiveSettingData settingData = new ReceiveSettingData();

            // Times are read only when exactly one window arrives. With zero or several windows,
            // all five fields stay 0 and the setToDefault calls below write zeros for them.
            if (list.size() == 1) {
                settingData.notDisturbStartHour = list.get(0).getStart_time_hour();
                settingData.notDisturbStartMinues = list.get(0).getStart_time_min();
                settingData.notDisturbEndHour = list.get(0).getEnd_time_hour();
                settingData.notDisturbEndMinues = list.get(0).getEnd_time_min();
                settingData.notDisturbSwitch = k6NoDisturbSummary.getSwit();
            }

            if (settingData.notDisturbStartHour == 0) {
                settingData.setToDefault("notDisturbStartHour");
            }

            if (settingData.notDisturbStartMinues == 0) {
                settingData.setToDefault("notDisturbStartMinues");
            }

            if (settingData.notDisturbEndHour == 0) {
                settingData.setToDefault("notDisturbEndHour");
            }

            if (settingData.notDisturbEndMinues == 0) {
                settingData.setToDefault("notDisturbEndMinues");
            }

            if (settingData.notDisturbSwitch == 0) {
                settingData.setToDefault("notDisturbSwitch");
            }

            settingData.updateAll();
            return false;
        });

        analysiDevRcvDataManager.addBleDataResultListner("RCVD_K6_DATA_TYPE_DRINK_ALARM", (K6_DATA_TYPE_DRINK_ALARM k6_data_type_drink_alarm) -> {
            // Logs the drink values, then stores the same six fields, each zero forced through
            // setToDefault.
            Logger.d("喝水开关: %d 喝水间隔: %d 开始小时: %d 结束小时: %d ", k6_data_type_drink_alarm.getOnoff(), k6_data_type_drink_alarm.getInterval(), k6_data_type_drink_alarm.getStart_hour(), k6_data_type_drink_alarm.getEnd_hour());
            ReceiveSettingData settingData = new ReceiveSettingData();
            settingData.drinkSwitch = k6_data_type_drink_alarm.getOnoff();
            if (settingData.drinkSwitch == 0) {
                settingData.setToDefault("drinkSwitch");
            }

            settingData.drinkInterval = k6_data_type_drink_alarm.getInterval();
            if (settingData.drinkInterval == 0) {
                settingData.setToDefault("drinkInterval");
            }

            settingData.drinkStartHour = k6_data_type_drink_alarm.getStart_hour();
            if (settingData.drinkStartHour == 0) {
                settingData.setToDefault("drinkStartHour");
            }

            settingData.drinkStartMinues = k6_data_type_drink_alarm.getStart_min();
            if (settingData.drinkStartMinues == 0) {
                settingData.setToDefault("drinkStartMinues");
            }

            settingData.drinkEndHour = k6_data_type_drink_alarm.getEnd_hour();
            if (settingData.drinkEndHour == 0) {
                settingData.setToDefault("drinkEndHour");
            }

            settingData.drinkEndMinues = k6_data_type_drink_alarm.getEnd_min();
            if (settingData.drinkEndMinues == 0) {
                settingData.setToDefault("drinkEndMinues");
            }

            settingData.updateAll();
            return false;
        });

        analysiDevRcvDataManager.addBleDataResultListner("RCVD_APP_SPORT", (K6_SEND_APP_SPORT_STRUCT k6_send_app_sport_struct) -> {

            Logger.d("请求到设备侧返回的数据 运动类型：%d 运动状态：%d 运动时间：%d 运动距离：%d ", k6_send_app_sport_struct.getType(), k6_send_app_sport_struct.getStatus(), k6_send_app_sport_struct.getTime(), k6_send_app_sport_struct.getDistance());

            // Status 4 is "end" in the status table of appGpsSport. The stop is sent as a local
            // broadcast, so only receivers in this app process see it.
            if (k6_send_app_sport_struct.getStatus() == 4) {
                Intent intent = new Intent("com.shirajo.ctfit.BHDataManager.NOTIFICATION_GPS_STOP");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
            return false;
        });

        // 查找手机
        analysiDevRcvDataManager.addBleDataResultListner("RCVD_FIND_PHONE_k6", (Integer type) -> {

            // 0 stops a find-phone ring already in progress, and 1 starts one. Any other value is
            // ignored.
            if (type == 0) {
                Logger.d("手机关闭查找");
                stopRingtone();
            } else if (type == 1) {
                Logger.d("手机打开查找");
                findPhone();
            }
            return false;
        });

        // 电话
        analysiDevRcvDataManager.addBleDataResultListner("RCVD_dealPhoneControl_k6", (Integer type) -> {
            // Only value 2 (reject) is handled. The call is ended on the phone first, then
            // sendCall(2) tells the device.
            if (type == 2) {
                // 拒接 电话
                endCall();
                sendDataManager.sendCall(2);
            }
            return false;
        });

        // 拍照
        analysiDevRcvDataManager.addBleDataResultListner("RCVD_TAKE_PHOTOS_k6", (Integer type) -> {
            if (type == 0) {
                Logger.d("关闭拍照");
            } else if (type == 1) {
                Logger.d("打开拍照");
                // Unlike the GPS stop, this intent goes through Context.sendBroadcast, so it is a
                // global broadcast, not a local one.
                Intent intent = new Intent();
                intent.setAction("com.shirajo.ctfit.BHDataManager.TAKE_A_PICTURE");
                mContext.sendBroadcast(intent);
            }
            return false;
        });
    }

    /**
     * 指定时间段内的运动心率
     *
     * @param startDay
     * @param endDay
     * @return
     */
    public int[] getSportHeart(long startDay, long endDay) {

        // BETWEEN is inclusive at both ends. startDay and endDay must be in the same unit as the
        // stored sport-heart time, because they are concatenated into the SQL unchanged.
        List<SportHeart> sportHearts = LitePal.where("time between " + startDay + " and " + endDay).order("time asc").find(SportHeart.class);

        // The array length equals the number of matching rows, so an empty range gives a
        // zero-length array, not null.
        int[] ints = new int[sportHearts.size()];

        for (int i = 0; i < sportHearts.size(); i++) {
            ints[i] = sportHearts.get(i).getHeartNums();
        }
        return ints;
    }

    public SportTotal getSportTotal() {
        // Today's row with the highest walksteps is the latest cumulative total. A new empty
        // SportTotal replaces null, so callers never receive null.
        SportTotal tt = LitePal.where("datestr = ?", S_Tools.getDateTime(System.currentTimeMillis())).order("walksteps desc").findFirst(SportTotal.class);
        if (tt == null) {
            return new SportTotal();
        }
        return tt;
    }

    public List<AlarmSetting> getAlarmList() {
        // Rows come back in LitePal's default order. The alarm listener and updateAlarm treat
        // positions 0 to 4 as alarm slots.
        return LitePal.findAll(AlarmSetting.class);
    }

    public boolean isImperial() {
        // Assumes the settings row exists, which initSettingData ensures during init.
        ReceiveSettingData data = getInstance().getRecSettingData();
        // 1 是公制 其余为英制
        if (data.metricSystem == 1) {
            return false;
        }
        return true;
    }

    /**
     * Resets hour, minute, switch and repeat to their defaults on every alarm row. The rows
     * themselves are kept, so the five slots survive.
     */
    public void updateAllAlarm() {
        AlarmSetting alarm = new AlarmSetting();
        alarm.setToDefault("hour");
        alarm.setToDefault("min");
        alarm.setToDefault("switchState");
        alarm.setToDefault("week_repeat");

        alarm.updateAll();
    }

    /**
     * id is a slot position, not a row id. Slots id through 4 are cleared. For example, id 2
     * clears positions 2, 3 and 4, and any id of 5 or more clears nothing.
     */
    public void updateAlarm(int id) {
        List<AlarmSetting> mAlarmList = LitePal.findAll(AlarmSetting.class);
        for (int i = 0; i < 5; i++) {
            if (i < id) {
                continue;
            } else {
                AlarmSetting alarm = new AlarmSetting();
                alarm.setToDefault("week_repeat");
                alarm.setToDefault("hour");
                alarm.setToDefault("min");
                alarm.setToDefault("switchState");
                alarm.update(mAlarmList.get(i).id);
            }
        }
    }


    /**
     * Same query as getSportTotal for an arbitrary date string, but it returns null when that date
     * has no rows.
     */
    public SportTotal getOldSportTotal(String date) {
        return LitePal.where("datestr = ?", date).order("walksteps desc").findFirst(SportTotal.class);
    }

    /**
     * S vs Z
     *
     * @return false 代表Z true 代表s
     */
    public boolean isS_OR_Z() {
        // Returns false only when the stored identifier is exactly 1. A missing row, or any other
        // value such as the seeded 2, gives true.
        Identifier key = LitePal.findFirst(Identifier.class);
        //false Z true S
        if (key == null) {
            return true;
        }
        if (key.getIdentifier() != 1) {
            return true;
        }
        return false;
    }


    public void sendLanguageSetting() {
        sendDataManager.sendLanguageSetting();
    }

    /**
     * Writes the value to every Identifier row. Passing 0 changes nothing, because LitePal skips
     * default-valued fields unless setToDefault is called.
     */
    public void updateIdentifier(int identifier) {
        Identifier identifier1 = new Identifier();
        identifier1.setIdentifier(identifier);
        identifier1.updateAll();
    }

    public SportStructToday getListSportStruct(String time) {
        SportStructToday sportStructToday = new SportStructToday();
        // Returns null, not an empty object, when the date has no records. The list is ordered
        // newest start first.
        List<SportStruct> sportStructList = LitePal.where("datestr = ?", time).order("starttime desc").find(SportStruct.class);

        if (sportStructList == null || sportStructList.size() == 0) {
            return null;
        }
        for (int i = 0; i < sportStructList.size(); i++) {
            sportStructToday.structList = sportStructList;
        }
        return sportStructToday;
    }

    /**
     * Fills 24 hourly slots from the SportDetails rows of one date, sorted by hour. With exactly
     * 24 rows, slot i takes row i. Otherwise a second index j walks the rows: for example, rows
     * for hours 3 and 5 fill slots 3 and 5, and every other slot stays 0.
     */
    public SportHourSteps getHourStepsArray(String time) {

        List<SportDetails> sportDetailsList = LitePal.where("datestr = ?", time).order("curhour asc").find(SportDetails.class);
        SportHourSteps sportHourSteps = new SportHourSteps();

        for (int i = 0, j = 0; i < 24; i++) {
            if (sportDetailsList.size() == 24) {
                sportHourSteps.hourStepsArray[i] = sportDetailsList.get(i).getOmnSteps();
            } else {
                if (j < sportDetailsList.size()) {
                    if (i == sportDetailsList.get(j).getCurHour()) {
                        sportHourSteps.hourStepsArray[i] = sportDetailsList.get(j).getOmnSteps();
                        j++;
                    } else {
                        sportHourSteps.hourStepsArray[i] = 0;
                    }
                } else {
                    sportHourSteps.hourStepsArray[i] = 0;
                }
            }
        }
        return sportHourSteps;
    }

    /**
     * Four hours in seconds. Subtracting it from a day start gives 20:00 of the previous day.
     */
    private static long FOUR_HOUR_SECOND = 14400;
    /**
     * Twenty hours in seconds. Added to a day start, it gives 16:00, the end of the sleep query
     * window.
     */
    private static long TWENTY_HOUR_SECOND = 72000;
    /**
     * Twelve hours in seconds: noon of the queried day, which closes sleep and the heart grid.
     */
    private static long TWELVE_HOUR_SECOND = 43200;
    private static final int ONE_DAY_SECOND = 24 * 60 * 60;
    /**
     * Shared static formatter in the default locale. Its parsed dates are local midnight, which
     * every day-window calculation below builds on.
     */
    private static SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Sleep records are state changes with a start time in seconds. Each record lasts until the
     * next later record starts. Records are read newest first, so lastStartTime holds the later
     * neighbour. A parse failure leaves dayStartSeconds at 0, which moves the window near the
     * epoch.
     */
    public int getSleepMinutes(String sleepTime) {
        long dayStartSeconds = 0;

        try {
            dayStartSeconds = format1.parse(sleepTime).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 从前一天 20:00 开始查询
        List<SleepData> sleepDataList = LitePal.where("starttime between " + (dayStartSeconds - FOUR_HOUR_SECOND) + " and " + (dayStartSeconds + TWENTY_HOUR_SECOND - 1)).order("starttime desc").find(SleepData.class);
        int minues = 0;

        if (sleepDataList == null) {
            return 0;
        }
        long lastStartTime = 0;
        for (SleepData data : sleepDataList) {

            // Awake records (type 4) are excluded, and the newest record adds nothing because
            // nothing follows it. For example, states at 23:00 (type 2), 01:00 (type 1) and 06:00
            // (type 4) give 18000 + 7200 seconds, which returns 420 minutes.
            if (data.getSleepType() != 4 && lastStartTime != 0) {
                long sub = lastStartTime - data.getStartTime();
                minues += sub;
            }
            lastStartTime = data.getStartTime();
        }
        minues = minues / 60;

        return minues;
    }

    public int[] getHeartRateValues(String heartTime) {

        // 96 slots of 10 minutes cover the 16 hours from 20:00 of the previous day to noon.
        int[] values = new int[24 * 4];

        long dayStartSeconds = 0;

        try {
            dayStartSeconds = format1.parse(heartTime).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 查询前一天 20:00 到当天 12:00 的数据
        List<HealthData> healthDataList = LitePal.where("time between " + (dayStartSeconds - FOUR_HOUR_SECOND) * 1000 + " and " + (dayStartSeconds + TWELVE_HOUR_SECOND) * 1000).order("time asc").find(HealthData.class);

        if (healthDataList == null) {
            return null;
        }
        for (int i = 0; i < healthDataList.size(); i++) {
            // 共16小时，每10分钟一格，最后一个下标是95
            if (i > 95) {
                break;
            }

            int timeHour = S_Tools.getTimeHour(healthDataList.get(i).getTime());
            int timeMinues = S_Tools.getTimeMin(healthDataList.get(i).getTime());

            if (healthDataList.get(i).getTime() < dayStartSeconds * 1000) {
                // Before midnight the slot is hour*6 + minute/10 - 120. For example, 20:00 gives 0
                // and 23:55 gives 143 - 120 = 23.
                int index = timeHour * 6 + timeMinues / 10 - 24 * 5;
                values[index] = healthDataList.get(i).getHeartNums();
            } else {
                // After midnight, 24 slots are already used by the evening. For example, 00:00
                // gives 24, 11:55 gives 95, and 12:00 gives 96, which stops the loop.
                int index = timeHour * 6 + timeMinues / 10 + 24;
                if (index > 95) {
                    break;
                }
                values[index] = healthDataList.get(i).getHeartNums();
            }
        }
        return values;
    }

    //计算心率详情页数据
    public HeartDeatils getHeartDeatils(String time) {

        // Returns null when the date has no heart rows. Otherwise readings are processed in time
        // order.
        List<HealthData> healthDataList = LitePal.where("datestr = ?", time).order("time asc").find(HealthData.class);

        if (healthDataList.size() == 0) {
            return null;
        }
        HeartDeatils heartDeatils = new HeartDeatils();
        int sum = 0;
        int averHeart = 0;
        int heightHeart = 0;
        int lowHeart = 0;

        for (int i = 0; i < healthDataList.size(); i++) {
            sum += healthDataList.get(i).getHeartNums();
            // Places each reading in a 10-minute slot of the whole day: hour*6 + minute/10, from 0
            // at 00:00 up to 143 at 23:50.
            int index = S_Tools.getTimeHour(healthDataList.get(i).getTime()) * 6 + S_Tools.getTimeMin(healthDataList.get(i).getTime()) / 10;
            heartDeatils.allHeartData[index] = healthDataList.get(i).getHeartNums();

            // The highest reading is tracked with a strict comparison. The lowest starts from the
            // first reading and then follows any reading less than or equal to it.
            if (heightHeart < healthDataList.get(i).getHeartNums()) {
                heartDeatils.highestHeart = healthDataList.get(i).getHeartNums();
                heightHeart = healthDataList.get(i).getHeartNums();
            }

            if (lowHeart == 0) {
                lowHeart = healthDataList.get(i).getHeartNums();
            }

            if (lowHeart >= healthDataList.get(i).getHeartNums()) {
                heartDeatils.lowestHeart = healthDataList.get(i).getHeartNums();
                lowHeart = healthDataList.get(i).getHeartNums();
            }


        }
        if (healthDataList.size() != 0) {
            // Integer average, truncated. For example, 70, 75 and 81 sum to 226 and give 75.
            averHeart = sum / healthDataList.size();
            heartDeatils.averHeart = averHeart;
        }

        return heartDeatils;
    }

    /**
     * @param date          选择的日子
     * @param isSleepStatus 是否需要返回睡眠状态图
     * @return
     */
    public SleepDetails getSleepDetails(String date, boolean isSleepStatus) {
        // The query window matches getSleepMinutes: 20:00 of the previous day to 15:59:59. Records
        // are newest first and their start times are in seconds. An empty result gives zeros and
        // an empty status list.
        SleepDetails details = new SleepDetails();

        long dayStartSeconds = 0;
        try {
            dayStartSeconds = format1.parse(date).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 从前一天 20:00 开始查询
        List<SleepData> sleepDataList = LitePal.where("starttime between " + (dayStartSeconds - FOUR_HOUR_SECOND) + " and " +
                (dayStartSeconds + TWENTY_HOUR_SECOND - 1)).order("starttime desc").find(SleepData.class);

        if (sleepDataList == null) {
            return details;
        }

        // Noon in seconds on the queried day. Sleep ends before it, and the status list is padded
        // up to it.
        long twelveSleepStartTime = dayStartSeconds + TWELVE_HOUR_SECOND;

        boolean isGetEnd = false;

        long lastStartTime = 0;

        for (int i = 0; i < sleepDataList.size(); i++) {


            // 取当天 12:00 之前最近的一条记录作为睡眠结束时间
            if (sleepDataList.get(i).getStartTime() < twelveSleepStartTime) {
                // Since records are newest first, the first record before noon is the latest one
                // of the morning, and it becomes the end time.
                if (!isGetEnd) {
                    details.endHour = S_Tools.getTimeHour(sleepDataList.get(i).getStartTime() * 1000);
                    details.endMinues = S_Tools.getTimeMin(sleepDataList.get(i).getStartTime() * 1000);
                    details.endTime = sleepDataList.get(i).getStartTime();
                    isGetEnd = true;
                }
            }


            // The last element is the oldest record in the window, so it gives the start time.
            if (i == sleepDataList.size() - 1) {
                details.startHour = S_Tools.getTimeHour(sleepDataList.get(i).getStartTime() * 1000);
                details.startMinues = S_Tools.getTimeMin(sleepDataList.get(i).getStartTime() * 1000);
                details.startTime = sleepDataList.get(i).getStartTime();
            }


            // Each record's length is the later neighbour's start minus its own, a difference of
            // second-based times. Types 1 and 3 add to light, 2 to deep, and 4 to wake, but wake
            // only when the later neighbour begins before noon.
            if (lastStartTime != 0) {
                if (sleepDataList.get(i).getSleepType() == 1 || sleepDataList.get(i).getSleepType() == 3) {
                    int sleepSub = (int) (lastStartTime - sleepDataList.get(i).getStartTime());
                    details.lightSleepMinutes += sleepSub;
                }
                if (sleepDataList.get(i).getSleepType() == 2) {
                    int sleepSub = (int) (lastStartTime - sleepDataList.get(i).getStartTime());
                    details.deepSleepMinutes += sleepSub;
                }
                if (sleepDataList.get(i).getSleepType() == 4) {
                    if (lastStartTime < twelveSleepStartTime) {
                        int sleepSub = (int) (lastStartTime - sleepDataList.get(i).getStartTime());
                        details.wakeMinutes += sleepSub;
                    }

                }
            }
            lastStartTime = sleepDataList.get(i).getStartTime();
        }


        // Builds one entry per minute from 20:00 of the previous day, walking records from oldest
        // to newest. The minutes between two starts take the colour of the earlier record: type 2
        // becomes 1, types 1 and 3 become 2, and type 4 becomes 3.
        if (isSleepStatus) {
            // 生产睡眠状态
            long nextTime = 0;
            int prevSleepType = 0;
            for (int i = sleepDataList.size() - 1; i >= 0; i--) {
                // 0灰色 1深色 2浅色 3:清醒
                if (i == sleepDataList.size() - 1) {
                    nextTime = sleepDataList.get(i).getStartTime();
                    prevSleepType = sleepDataList.get(i).getSleepType();

                    // Leading grey run from 20:00 to the first record. For example, a first record
                    // at 22:00 adds 120 zeros.
                    int count = (int) (nextTime - (dayStartSeconds - FOUR_HOUR_SECOND)) / 60;
                    if (count > 0) {
                        for (int j = 0; j < count; j++) {
                            details.sleepStatusArray.add(0);
                        }
                    }
                } else {
                    // A record after noon ends the list: grey is added from the previous start up
                    // to noon and the walk stops.
                    if (sleepDataList.get(i).getStartTime() > twelveSleepStartTime) {
                        int count = (int) (twelveSleepStartTime - nextTime) / 60;
                        for (int j = 0; j < count; j++) {
                            details.sleepStatusArray.add(0);
                        }
                        break;
                    }
                    if (prevSleepType == 1) {
                        int count = (int) (sleepDataList.get(i).getStartTime() - nextTime) / 60;
                        for (int j = 0; j < count; j++) {
                            details.sleepStatusArray.add(2);
                        }
                        nextTime = sleepDataList.get(i).getStartTime();
                        prevSleepType = sleepDataList.get(i).getSleepType();
                        // After the newest record (index 0), its own minutes up to noon are grey.
                        // For example, records at 22:00 (2), 02:00 (1) and 07:00 (4) give 120
                        // zeros, 240 ones, 300 twos and 300 zeros, 960 entries in all.
                        if (i == 0) {
                            count = (int) (twelveSleepStartTime - sleepDataList.get(0).getStartTime()) / 60;
                            for (int j = 0; j < count; j++) {
                                details.sleepStatusArray.add(0);
                            }
                        }

                    } else if (prevSleepType == 2) {
                        int count = (int) (sleepDataList.get(i).getStartTime() - nextTime) / 60;
                        for (int j = 0; j < count; j++) {
                            details.sleepStatusArray.add(1);
                        }
                        nextTime = sleepDataList.get(i).getStartTime();
                        prevSleepType = sleepDataList.get(i).getSleepType();
                        if (i == 0) {
                            count = (int) (twelveSleepStartTime - sleepDataList.get(0).getStartTime()) / 60;
                            for (int j = 0; j < count; j++) {
                                details.sleepStatusArray.add(0);
                            }
                        }
                    } else if (prevSleepType == 3) {
                        int count = (int) (sleepDataList.get(i).getStartTime() - nextTime) / 60;
                        for (int j = 0; j < count; j++) {
                            details.sleepStatusArray.add(2);
                        }
                        nextTime = sleepDataList.get(i).getStartTime();
                        prevSleepType = sleepDataList.get(i).getSleepType();
                        if (i == 0) {
                            count = (int) (twelveSleepStartTime - sleepDataList.get(0).getStartTime()) / 60;
                            for (int j = 0; j < count; j++) {
                                details.sleepStatusArray.add(0);
                            }
                        }
                    } else if (prevSleepType == 4) {
                        int count = (int) (sleepDataList.get(i).getStartTime() - nextTime) / 60;
                        for (int j = 0; j < count; j++) {
                            details.sleepStatusArray.add(3);
                        }
                        nextTime = sleepDataList.get(i).getStartTime();
                        prevSleepType = sleepDataList.get(i).getSleepType();
                        if (i == 0) {
                            count = (int) (twelveSleepStartTime - sleepDataList.get(0).getStartTime()) / 60;
                            for (int j = 0; j < count; j++) {
                                details.sleepStatusArray.add(0);
                            }
                        }
                    }
                }
            }
        }


        // Wake time is left out of the total, which is the sum of light and deep.
        details.totalSleepMinutes = details.lightSleepMinutes + details.deepSleepMinutes;

        return details;
    }

    /**
     * 获取每天锻炼的总时长
     *
     * @param time
     * @return
     */
    public int getExerciseTotalTime(String time) {

        // Sums totalTime over every stored sport session of the date. It returns 0 for none.
        List<SportStruct> sportStructList = LitePal.where("datestr = ?", time).find(SportStruct.class);
        int totalTime = 0;
        if (sportStructList == null || sportStructList.size() == 0) {
            return totalTime;
        }

        for (SportStruct sportStruct : sportStructList) {
            totalTime += sportStruct.getTotalTime();
        }

        return totalTime;
    }


    public boolean isFirstSportDetails(String startTimeStr) {

        // True when the date already has at least one hourly row.
        SportDetails sportTotal = LitePal.where("datestr = ?", startTimeStr).findFirst(SportDetails.class);

        return sportTotal != null ? true : false;
    }

    /**
     * 将 SportTotal 的累计数据按小时拆分，生成每小时的 SportDetails
     */
    public void getSportDetails() {


        // Google Fit mirroring runs only when OAuth is granted and the user preference is on. The
        // flag is passed to every row write below.
        boolean isOpenGoogleFit = GoogleFitSync.getInstance().hasOAuthPermission() && UserDefaults.isGoogleFit(mContext);

        SportDetails lastSportDetails;
        long nextTime;

        if (isOpenGoogleFit) {
            SportDetails sportDetails = LitePal.order("id desc").findFirst(SportDetails.class);
            if (sportDetails != null && S_Tools.isToday(S_Tools.getDayTime(sportDetails.getLastStartTime()))) {
                int curHour = sportDetails.getCurHour();
                // When the newest row is from today, rows from the hour before it onward are
                // deleted and regenerated below. For example, a newest row at hour 14 deletes rows
                // with hour 13 and later.
                LitePal.deleteAll(SportDetails.class, "datestr = ? and curhour >= ?", S_Tools.getDateTime(System.currentTimeMillis()), String.valueOf((curHour - 1)));
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 删除该小时起已同步的数据，之后重新同步
                        long curHourTime = TimeUtils.getCurHourTime(System.currentTimeMillis(), curHour);
                        // The matching Google Fit step, distance and calorie data from that hour
                        // to now is deleted on the pool, so the regenerated rows are not counted
                        // twice there.
                        GoogleFitSync.getInstance().deleteStepData(curHourTime, System.currentTimeMillis());
                        GoogleFitSync.getInstance().deleteDistanceData(curHourTime, System.currentTimeMillis());
                        GoogleFitSync.getInstance().deleteCalories(curHourTime, System.currentTimeMillis());
                    }
                });
            }
        }


        // Resumes from the newest hourly row's sample time. Without one, it starts at the earliest
        // SportTotal with a positive start. With neither, there is nothing to split and the method
        // returns.
        lastSportDetails = LitePal.order("id desc").findFirst(SportDetails.class);
        if (lastSportDetails != null) {
            nextTime = lastSportDetails.getLastStartTime();
        } else {
            SportTotal sportTotal = LitePal.where("startime > ?", "0").order("startime asc").findFirst(SportTotal.class);
            if (sportTotal != null) {
                nextTime = sportTotal.getStarTime();
            } else {
                return;
            }
        }
        long lastTimeMillis = nextTime * 1000;
        String lastTImeStr = S_Tools.getDateTime(lastTimeMillis);
        String curTimeStr = S_Tools.getDateTime(System.currentTimeMillis());


        int count = 0;

        // One pass per calendar day. A resume point on today gives 1. Otherwise it is
        // differentDays + 1: if that difference is 2, three passes run. A parse failure leaves
        // count at 0, so no passes run.
        if (lastTImeStr.equals(curTimeStr)) {
            count = 1;
        } else {
            try {
                count = S_Tools.differentDays(format1.parse(lastTImeStr), format1.parse(curTimeStr)) + 1;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Id of the hourly row whose stored totals have already been added during this call, so a
        // repeated match on the same row does not add them again.
        int totalId = 0;
        for (int index = 0; index < count; index++) {
            // Re-read on each pass because the previous pass may have saved or updated rows, which
            // moves the resume point forward.
            lastSportDetails = LitePal.order("id desc").findFirst(SportDetails.class);
            long queryTime;
            int curHour;
            int lastSteps;
            int lastDistance;
            int lastCalories;
            if (lastSportDetails != null) {
                queryTime = lastSportDetails.getLastStartTime();
                lastSteps = lastSportDetails.getLastSteps();
                lastDistance = lastSportDetails.getLastDistance();
                lastCalories = lastSportDetails.getLastCalories();
                curHour = lastSportDetails.getCurHour();
                nextTime = queryTime;
            } else {
                // Without earlier rows, the query starts one second before the first sample so
                // that the strict "startime >" still includes it. curHour is set one hour earlier:
                // a first sample at 09:15 gives curHour 8.
                queryTime = (lastTimeMillis - 1000) / 1000;
                nextTime = lastTimeMillis / 1000;
                curHour = S_Tools.getTimeHour(lastTimeMillis) - 1;
                lastDistance = 0;
                lastSteps = 0;
                lastCalories = 0;
            }

            // Samples strictly after the resume time, oldest first. If a pass finds none, all
            // remaining passes are skipped.
            List<SportTotal> sportTotalList = LitePal.where("startime > ?", String.valueOf(queryTime)).order("startime asc").find(SportTotal.class);
            // 没有新的数据则直接跳出循环
            if (sportTotalList == null || sportTotalList.size() == 0) {
                break;
            }


            // For each hour, the samples are scanned again, and the increments belonging to that
            // hour are collected in the omn totals.
            for (int hour = 0; hour < 24; hour++) {
                int omnSteps = 0;
                int omnDistance = 0;
                int omnCalories = 0;
                for (int i = 0; i < sportTotalList.size(); i++) {
                    long star = sportTotalList.get(i).getStarTime();
                    int steps = sportTotalList.get(i).getWalkSteps();
                    int distance = sportTotalList.get(i).getDistance();
                    int calories = sportTotalList.get(i).getCalories();
                    long starMillis = star * 1000;
                    int timeHour = S_Tools.getTimeHour(starMillis);

                    int dayTime = S_Tools.getDayTime(starMillis);
                    boolean isToday = S_Tools.isToday(dayTime);
                    long curTimeHour = nextTime * 1000;

                    int curDayTime = S_Tools.getDayTime(curTimeHour);
                    // A sample from another day does not fill hours earlier than the resume hour,
                    // unless the resume hour is 23.
                    if (!isToday && hour < curHour && curHour != 23) {
                        break;
                    }

                    // The first sample of a later hour closes this hour and saves its row, except
                    // for the resume hour itself. At hour 0 with nothing collected, the baselines
                    // reset to zero and nextTime moves to the next day's start.
                    if (hour < timeHour) {
                        if (hour != curHour && (!isToday || hour >= curHour || curHour == 23)) {
                            if (hour == 0 && omnSteps == 0) {
                                nextTime = TimeUtils.getCurDayTime((nextTime + ONE_DAY_SECOND) * 1000) / 1000;
                                lastSteps = 0;
                                lastDistance = 0;
                                lastCalories = 0;
                            }
                            setOmnStepsSave(omnSteps, nextTime, omnDistance, omnCalories, lastSteps, lastDistance, lastCalories, S_Tools.getDateTime(nextTime * 1000), hour, isOpenGoogleFit);
                        }
                        break;
                    }

                    // The sample lies on a different day from the current baseline. After hour 0,
                    // the current hour is saved and closed. At hour 0, a sample from a later hour
                    // first writes an empty hour-0 row for the next day.
                    if (curDayTime != dayTime) {
                        if (hour != 0) {
                            setOmnStepsSave(omnSteps, nextTime, omnDistance, omnCalories, lastSteps, lastDistance, lastCalories, S_Tools.getDateTime(nextTime * 1000), hour, isOpenGoogleFit);
                            break;
                        } else if (timeHour != 0) {
                            nextTime = TimeUtils.getCurDayTime((nextTime + ONE_DAY_SECOND) * 1000) / 1000;
                            omnSteps = 0;
                            omnDistance = 0;
                            omnCalories = 0;
                            lastSteps = 0;
                            lastDistance = 0;
                            lastCalories = 0;
                            setOmnStepsSave(omnSteps, nextTime, omnDistance, omnCalories, lastSteps, lastDistance, lastCalories, S_Tools.getDateTime(nextTime * 1000), hour, isOpenGoogleFit);
                            break;
                        }
                        // An hour-0 sample on the new day counts in full, since its cumulative
                        // value starts from zero, and it becomes the new baseline.
                        omnSteps += steps;
                        omnDistance += distance;
                        omnCalories += calories;
                        lastSteps = steps;
                        nextTime = star;
                        lastDistance = distance;
                        lastCalories = calories;
                        continue;
                    }
                    // On the final pass, samples that are not from today are ignored.
                    if (index == count - 1 && !isToday) {
                        // 跳过本条记录
                        continue;
                    }
                    // A today sample from an earlier hour does not count again for a later hour.
                    if (isToday && hour > timeHour) {
                        // 跳过本条记录
                        continue;
                    }
                    // A sample equal to the baseline adds nothing. If it is the final sample, the
                    // hour's current totals are still saved so that the hour gets a row.
                    if (star == nextTime && steps == lastSteps) {
                        if (i == sportTotalList.size() - 1 && hour <= timeHour) {
                            setOmnStepsSave(omnSteps, nextTime, omnDistance, omnCalories, lastSteps, lastDistance, lastCalories, S_Tools.getDateTime(curTimeHour), hour, isOpenGoogleFit);
                        }
                        continue;
                    }
                    // Samples older than the baseline, or from a different hour, are left for
                    // their own hour.
                    if (star < nextTime || hour != timeHour) {
                        continue;
                    }
                    boolean isLastOfToday = isToday && i == sportTotalList.size() - 1;
                    // The sample falls in the resume hour, so the stored row for that hour is
                    // updated in place. Its saved hour total is added once, guarded by totalId.
                    if (curHour == timeHour) {
                        SportDetails getLastSportDetails = LitePal.order("id desc").findFirst(SportDetails.class);
                        int lastTotal;
                        int lastTotalDistance;
                        int lastTotalCalories;
                        if (totalId == getLastSportDetails.getId()) {
                            lastTotal = 0;
                            lastTotalDistance = 0;
                            lastTotalCalories = 0;
                        } else {
                            totalId = getLastSportDetails.getId();
                            lastTotal = getLastSportDetails.getOmnSteps();
                            lastTotalDistance = getLastSportDetails.getOmnDistance();
                            lastTotalCalories = getLastSportDetails.getOmnCalories();
                        }
                        // If the newest stored row belongs to another hour, the increment is only
                        // collected. The row is written later, when the hour closes.
                        if (getLastSportDetails.getCurHour() != timeHour) {
                            omnSteps += steps - lastSteps;
                            omnDistance += distance - lastDistance;
                            omnCalories += calories - lastCalories;
                            lastSteps = steps;
                            nextTime = star;
                            lastDistance = distance;
                            lastCalories = calories;
                            continue;
                        }
                        // For example, a stored hour-10 row has 300 steps and a baseline of 2000.
                        // A sample at 10:40 with 2150 steps gives 2150 - 2000 + 300 = 450, and the
                        // row now keeps 2150 as its baseline.
                        omnSteps += steps - lastSteps + lastTotal;
                        omnDistance += distance - lastDistance + lastTotalDistance;
                        omnCalories += calories - lastCalories + lastTotalCalories;
                        setOmnStepsUpdate(omnSteps, star, omnDistance, omnCalories, steps, distance, calories, S_Tools.getDateTime(starMillis), hour, getLastSportDetails.getId(), isOpenGoogleFit);
                    } else {
                        // Other hours collect the increment over the baseline. Their row is saved
                        // when the next hour's first sample arrives, or right here when this is
                        // today's final sample.
                        omnSteps += steps - lastSteps;
                        omnDistance += distance - lastDistance;
                        omnCalories += calories - lastCalories;
                        if (isLastOfToday) {
                            setOmnStepsSave(omnSteps, star, omnDistance, omnCalories, steps, distance, calories, S_Tools.getDateTime(starMillis), hour, isOpenGoogleFit);
                        }
                    }
                    // The sample becomes the baseline for the next increment, which keeps each
                    // step counted once.
                    nextTime = star;
                    lastSteps = steps;
                    lastDistance = distance;
                    lastCalories = calories;
                    if (isLastOfToday) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Inserts a new hourly row. lastStartTime is in seconds and lastSteps holds the cumulative
     * baseline that later calls resume from.
     */
    private void setOmnStepsSave(int omnSteps, long lastStartTime, int omnDistance, int omnCalories, int lastSteps, int lastDistance, int lastCalories, String dateStr, int curHour, boolean isOpenGoogleFit) {
        SportDetails sportDetails = new SportDetails();
        sportDetails.setOmnSteps(omnSteps);
        sportDetails.setOmnDistance(omnDistance);
        sportDetails.setOmnCalories(omnCalories);
        sportDetails.setLastStartTime(lastStartTime);
        sportDetails.setLastSteps(lastSteps);
        sportDetails.setLastDistance(lastDistance);
        sportDetails.setLastCalories(lastCalories);
        sportDetails.setDateStr(dateStr);
        sportDetails.setCurHour(curHour);
        sportDetails.save();


        if (isOpenGoogleFit) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {

                    // Converts the sample time to milliseconds and lets TimeUtils derive the start
                    // of the given hour for the Google Fit calls.
                    long curHourTime = TimeUtils.getCurHourTime(lastStartTime * 1000, curHour);


                    // The flag passed to Google Fit is true only when the row is the current hour
                    // of today, and false for every completed hour.
                    if (S_Tools.isToday(S_Tools.getDayTime(curHourTime)) && curHour == S_Tools.getTimeHour(System.currentTimeMillis())) {
                        Logger.d("lastStartTime ==  setOmnStepsSave");
                        GoogleFitSync.getInstance().S_insertStepData(omnSteps, curHourTime, true);
                        GoogleFitSync.getInstance().S_insertCaloriesData(omnCalories, curHourTime, true);
                        GoogleFitSync.getInstance().S_insertDistanceData(omnDistance, curHourTime, true);
                    } else {
                        GoogleFitSync.getInstance().S_insertStepData(omnSteps, curHourTime, false);
                        GoogleFitSync.getInstance().S_insertCaloriesData(omnCalories, curHourTime, false);
                        GoogleFitSync.getInstance().S_insertDistanceData(omnDistance, curHourTime, false);
                    }
                }
            });
        }


    }

    /**
     * Same fields and Google Fit upload as setOmnStepsSave, but it overwrites the existing row
     * with id todayId instead of inserting a new one.
     */
    private void setOmnStepsUpdate(int omnSteps, long lastStartTime, int omnDistance, int omnCalories, int lastSteps, int lastDistance, int lastCalories, String dateStr, int curHour, long todayId, boolean isOpenGoogleFit) {
        SportDetails sportDetails = new SportDetails();
        sportDetails.setOmnSteps(omnSteps);
        sportDetails.setOmnDistance(omnDistance);
        sportDetails.setOmnCalories(omnCalories);
        sportDetails.setLastStartTime(lastStartTime);
        sportDetails.setLastSteps(lastSteps);
        sportDetails.setLastDistance(lastDistance);
        sportDetails.setLastCalories(lastCalories);
        sportDetails.setDateStr(dateStr);
        sportDetails.setCurHour(curHour);
        sportDetails.update(todayId);


        if (isOpenGoogleFit) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {

                    long curHourTime = TimeUtils.getCurHourTime(lastStartTime * 1000, curHour);
                    if (S_Tools.isToday(S_Tools.getDayTime(curHourTime)) && curHour == S_Tools.getTimeHour(System.currentTimeMillis())) {
                        GoogleFitSync.getInstance().S_insertStepData(omnSteps, curHourTime, true);
                        GoogleFitSync.getInstance().S_insertCaloriesData(omnCalories, curHourTime, true);
                        GoogleFitSync.getInstance().S_insertDistanceData(omnDistance, curHourTime, true);
                    } else {
                        GoogleFitSync.getInstance().S_insertStepData(omnSteps, curHourTime, false);
                        GoogleFitSync.getInstance().S_insertCaloriesData(omnCalories, curHourTime, false);
                        GoogleFitSync.getInstance().S_insertDistanceData(omnDistance, curHourTime, false);
                    }
                }
            });
        }

    }

    /**
     * 一个星期步数
     */
    public List<SportTotal> queryWeekSportTotal(ArrayList<String> list) {
        // Takes one entry per date, in input order. Because samples are cumulative, the newest
        // sample holds the day's total. A date without rows adds null, so the result size always
        // equals the input size.
        List<SportTotal> sportTotals = new ArrayList<>();
        SportTotal sum;
        for (String date : list) {
            //运动
            sum = LitePal.where("datestr = ?", date).order("startime desc").findFirst(SportTotal.class);
            sportTotals.add(sum);
        }
        return sportTotals;
    }

    public List<SleepDetails> getSleepDetailList(ArrayList<String> list) {

        List<SleepDetails> detailsList = new ArrayList<>();

        for (String date : list) {
            // Passing false skips the per-minute status list, so only times and stage totals are
            // computed for each date.
            SleepDetails details = getSleepDetails(date, false);
            detailsList.add(details);
        }

        return detailsList;
    }

    /**
     * 一个星期运动
     */
    public List<List<SportStruct>> queryWeekSportStruct(ArrayList<String> list) {
        // One list per date, in input order. A date without sessions adds an empty list.
        List<List<SportStruct>> sportStructList = new ArrayList<>();
        List<SportStruct> structList;
        for (String date : list) {
            //运动
            structList = LitePal.where("datestr = ?", date).find(SportStruct.class);
            sportStructList.add(structList);
        }
        return sportStructList;
    }

    public int lastHeart() {
        // Latest heart reading stored for today, or 0 when there is none.
        HealthData healthData = LitePal.where("datestr = ?", S_Tools.getDateTime(System.currentTimeMillis())).order("time desc").findFirst(HealthData.class);
        return healthData == null ? 0 : healthData.getHeartNums();
    }

    public int lastOldHeart(String date) {
        // Same as lastHeart for any date string, also returning 0 when nothing is stored.
        HealthData healthData = LitePal.where("datestr = ?", date).order("time desc").findFirst(HealthData.class);
        return healthData == null ? 0 : healthData.getHeartNums();
    }

    private void endCall() {
        // From API 28 the platform TelecomManager.endCall is used. It needs the answer-phone-calls
        // permission to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // ITelephony 已没有 endCall
            ((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).endCall();
            return;
        }

        // Older releases reach the hidden telephony interface by reflection. Any failure along the
        // chain is printed and swallowed, so the phone keeps ringing without an error reaching the
        // caller.
        Method getITelephonyMethod = null;//得到反射方法
        try {
            TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            Object IExpand = getITelephonyMethod.invoke(tManager);//得到 ITelephony 对象
            Class<?> AClass = IExpand.getClass();//得到类对象

            Method endcallMethod = AClass.getMethod("endCall");

            endcallMethod.setAccessible(true);//设置超过权限检查

            endcallMethod.invoke(IExpand);//调用 endCall 挂断电话

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void findPhone() {
        try {
            // Any exception from the audio or ringtone setup is printed and swallowed, so a failed
            // find request only leaves a stack trace.
            defaultCallMediaPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the ring volume, raises it to the maximum, plays the default ringtone and vibrates for
     * RING_DURATION. A background thread stops the sound after the same time.
     */
    private void defaultCallMediaPlayer() {

        // 获取手机最大音量
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // 获取当前音量
        savedRingVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        // 设置最大音量
        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, max, AudioManager.FLAG_SHOW_UI);

        // 获取默认来电铃声的Uri
        Uri default_ringtone_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        // Each call replaces the ringtone field. stopRingtone and the delayed thread act on
        // whichever ringtone is stored when they run.
        ringtone = RingtoneManager.getRingtone(mContext, default_ringtone_uri);
        if (ringtone.isPlaying()) {
            ringtone.stop();
        }
        ringtone.play();

        if (mVibrator == null) {
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (mVibrator != null) {
            mVibrator.vibrate(RING_DURATION);
        }

        new Thread(() -> {
            //停止音乐播放、恢复音量
            try {
                Thread.sleep(RING_DURATION);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The volume is restored here only if the ringtone is still playing. When stopRingtone
            // ran first, the sound has already stopped and it restored the volume itself.
            if (ringtone.isPlaying()) {
                ringtone.stop();
                mAudioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, AudioManager.FLAG_SHOW_UI);
            }
        }).start();
    }

    /**
     * Does nothing if no ringtone was ever started. Otherwise it stops the sound and vibration and
     * puts back the saved ring volume.
     */
    private void stopRingtone() {
        if (ringtone == null) {
            return;
        }
        ringtone.stop();
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Get发送状态
     */
    private void getSendState() {

        sendDataManager.addSendDataResultListner("SEND_TIME_k6", (Integer result) -> {

            if (result == K6_Action.SEND_R.DATA_SEND_SUCCESS) {

                Logger.d("同步时间成功");
                onBack.onSuccess();
            } else if (result == K6_Action.SEND_R.DATA_SEND_FAIL) {

                Logger.d("同步时间失败");
                onBack.onFaile();
            }
            return false;
        });
        sendDataManager.addSendDataResultListner("SEND_K6_DATA_TYPE_HEART_AUTO_SWITCH", (Integer result) -> {

            if (result == K6_Action.SEND_R.DATA_SEND_FAIL) {

                Logger.d("心率检测设置发送失败");
                onBack.onFaile();
            } else if (result == K6_Action.SEND_R.DATA_SEND_SUCCESS) {

                Logger.d("心率检测设置发送成功");
            }
            return false;
        });

        sendDataManager.addSendDataResultListner("SEND_DATA_TYPE_FIND_PHONE", (Integer result) -> {

            if (result == K6_Action.SEND_R.DATA_SEND_FAIL) {

                Logger.d("查找手环失败");
                onBack.onFaile();
            } else if (result == K6_Action.SEND_R.DATA_SEND_SUCCESS) {

                Logger.d("查找手环成功");
                onBack.onSuccess();
            }
            return false;
        });


        sendDataManager.addSendDataResultListner("SEND_ALARM_k6", (Integer result) -> {

            if (result == K6_Action.SEND_R.DATA_SEND_FAIL) {

                Logger.d("闹钟发送失败");
                onBack.onFaile();
            } else if (result == K6_Action.SEND_R.DATA_SEND_SUCCESS) {
                Logger.d("闹钟发送成功");
                onBack.onSuccess();
            }
            return false;
        });

        sendDataManager.addSendDataResultListner("SEND_DATA_TYPE_HAND_RISE_SWITCH", (Integer result) -> {

            if (result == K6_Action.SEND_R.DATA_SEND_FAIL) {

                Logger.d("抬腕发送失败");
                onBack.onFaile();
            } else if (result == K6_Action.SEND_R.DATA_SEND_SUCCESS) {

                Logger.d("抬腕发送成功");
            }
            return false;
        });
        sendDataManager.addSendDataResultListner("SEND_USER_INFO_k6", (Integer result) -> {
            if (result == K6_Action.SEND_R.DATA_SEND_FAIL) {
                Logger.d("用户信息发送失败");
                onBack.onFaile();
            } else if (result == K6_Action.SEND_R.DATA_SEND_SUCCESS) {
                Logger.d("用户信息发送成功");
                onBack.onSuccess();
            }
            return false;
        });
        sendDataManager.addSendDataResultListner("SEND_K6_DATA_TYPE_DRINK_ALARM", (Integer result) -> {

            if (result == K6_Action.SEND_R.DATA_SEND_FAIL) {

                Logger.d("喝水提醒发送失败");
                onBack.onFaile();
            } else if (result == K6_Action.SEND_R.DATA_SEND_SUCCESS) {

                Logger.d("喝水提醒发送成功");
            }
            return false;
        });

        sendDataManager.addSendDataResultListner("SEND_SITTING_REMIND_k6", (Integer result) -> {

            if (result == K6_Action.SEND_R.DATA_SEND_FAIL) {

                Logger.d("久坐提醒发送失败");
                onBack.onFaile();
            } else if (result == K6_Action.SEND_R.DATA_SEND_SUCCESS) {

                Logger.d("久坐提醒发送成功");
                onBack.onSuccess();
            }
            return false;
        });

        sendDataManager.addSendDataResultListner("SEND_MESSAGE_NOTICE_k6", (Integer result) -> {

            if (result == K6_Action.SEND_R.DATA_SEND_FAIL) {

                Logger.d("通知发送失败");
                // This is the only listener that checks onBack for null and catches exceptions
                // from it, so a failed notification never throws from the SDK callback.
                try {
                    if (null != onBack) {
                        onBack.onFaile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (result == K6_Action.SEND_R.DATA_SEND_SUCCESS) {

                Logger.d("通知发送成功");
            }
            return false;
        });

        sendDataManager.addSendDataResultListner("SEND_FORGET_DISTURB_k6", (Integer result) -> {

            if (result == K6_Action.SEND_R.DATA_SEND_FAIL) {

                Logger.d("勿扰发送失败");
                onBack.onFaile();
            } else if (result == K6_Action.SEND_R.DATA_SEND_SUCCESS) {

                Logger.d("勿扰发送成功");
            }
            return false;
        });
    }

    /**
     * A single slot shared by every send listener. Each setOnBack replaces the previous receiver.
     */
    private onBack onBack;

    public void setOnBack(S_DataManager.onBack onBack) {
        this.onBack = onBack;
    }

    /**
     * Receives today's top sport total after each sport sync. It must be set before sport data
     * arrives.
     */
    private onDataChangeInterface onDataChangeInterface;


    public void setOnDataChanageInterface(S_DataManager.onDataChangeInterface listenerCallback) {
        this.onDataChangeInterface = listenerCallback;
    }

    public interface onDataChangeInterface {
        void onDataChanage(Object object);
    }

    public interface onBack {
        void onSuccess();

        void onFaile();
    }

    public void findBand() {
        // Sends the find-phone-or-device struct with value 1. Its result reaches onBack through
        // the SEND_DATA_TYPE_FIND_PHONE listener.
        sendDataManager.sendK6_SEND_DATA_TYPE_FIND_PHONE(new K6_DATA_TYPE_FIND_PHONE_OR_DEVICE(1));

    }

    public IK6SendDataManager getSendDataManager() {
        return sendDataManager;
    }

    public IK6AnalysiDevRcvDataManager getAnalysiDevRcvDataManager() {
        return analysiDevRcvDataManager;
    }

    public ReceiveSettingData getRecSettingData() {
        // Returns the first settings row, or null if the table is empty. initSettingData keeps one
        // row there after init.
        return LitePal.findFirst(ReceiveSettingData.class);
    }

    /**
     * Seeds five empty alarm slots only when the table is empty. The alarm listener and
     * updateAlarm depend on these five positions.
     */
    private void initAlarmSetting() {
        List<AlarmSetting> mAlarmList = LitePal.findAll(AlarmSetting.class);
        if (mAlarmList == null || mAlarmList.size() == 0) {
            for (int i = 0; i < 5; i++) {
                AlarmSetting alarm = new AlarmSetting();
                alarm.week_repeat[0] = 0;
                alarm.hour = 0;
                alarm.min = 0;
                alarm.switchState = 0;
                alarm.save();
            }
        }
    }

    /**
     * Clears received settings and reseeds the defaults, then resets all alarm slots. Records
     * older than today's start are deleted: heart, sport sessions and sport heart are compared in
     * milliseconds, while sport totals and hourly rows are compared in seconds.
     */
    public void deleteSDatabase() {
        //将数据库中的接收到的信息删除
        LitePal.deleteAll(ReceiveSettingData.class);
        initSettingData();
        updateAllAlarm();
        long todayDayTime = TimeUtils.getTodayDayTime();
        LitePal.deleteAll(HealthData.class, "time < ?", todayDayTime + "");
        // Sleep keeps four extra hours, back to 20:00 of the previous day, so last night's sleep
        // window survives the cleanup.
        LitePal.deleteAll(SleepData.class, "starttime < ?", (todayDayTime - TimeUtils.FOUR_HOUR_MILLISECOND) / 1000 + "");
        LitePal.deleteAll(SportTotal.class, "startime < ?", todayDayTime / 1000 + "");
        LitePal.deleteAll(SportDetails.class, "laststarttime < ?", todayDayTime / 1000 + "");
        LitePal.deleteAll(SportStruct.class, "starttime < ?", todayDayTime + "");
        LitePal.deleteAll(SportHeart.class, "time < ?", todayDayTime + "");


    }

    /**
     * Writes the default settings row only when none exists. Later changes come from the receive
     * listeners through updateAll.
     */
    private void initSettingData() {
        ReceiveSettingData settingData1 = LitePal.findFirst(ReceiveSettingData.class);
        if (settingData1 == null) {
            ReceiveSettingData settingData = new ReceiveSettingData();
            settingData.sedentarySwitch = 0;
            settingData.sedentaryAaronLi = 0;
            // 0x7f sets the low seven bits of the repeat mask.
            settingData.sedentaryRepeat = 0x7f;
            settingData.sedentaryStartHour = 8;
            settingData.sedentaryStartMinues = 0;
            settingData.sedentaryEndHour = 22;
            settingData.sedentaryEndMinues = 0;

            settingData.weightUnit = 0;
            settingData.distanceUnit = 0;
            settingData.TUnit = 0;

            settingData.drinkSwitch = 0;
            settingData.drinkStartHour = 8;
            settingData.drinkStartMinues = 0;
            settingData.drinkEndHour = 22;
            settingData.drinkEndMinues = 0;
            settingData.drinkInterval = 2;

            settingData.raiseWakeSwitch = 1;
            settingData.raiseWakeStartHour = 0;
            settingData.raiseWakeStartMinues = 0;
            settingData.raiseWakeEndHour = 23;
            settingData.raiseWakeEndMinues = 59;

            settingData.heartDetectionSwitch = 1;

            settingData.timeFormat = 1;

            settingData.notDisturbSwitch = 0;
            settingData.notDisturbStartHour = 22;
            settingData.notDisturbStartMinues = 0;
            // Quiet hours run from 22:00 to 08:00, so the end hour is smaller than the start hour.
            settingData.notDisturbEndHour = 8;
            settingData.notDisturbEndMinues = 0;

            settingData.goalSteps = 10000;
            settingData.goalCalorie = 500;
            //公制 默认
            settingData.metricSystem = 1;

            //目标达成
            settingData.targetWarn = 0;

            settingData.save();
        }
    }
}
