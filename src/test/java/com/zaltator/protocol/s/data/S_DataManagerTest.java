/*
 * Drives S_DataManager over BleFactory with a K6Watch, the way the app's screens and connection
 * bridge do. connect switches the identifier to the K6 family; sync asks the watch for pairing
 * finish, mixed info and data transfer, then drain waits for the rows the manager stores on its
 * pool. The tests check the storage and queries of synced records, settings sent to the watch and
 * read back, and watch pushes turned into broadcasts. setUp clears both static instances and
 * builds a new watch and manager before each test, so backs and the listeners start empty.
 */
package com.zaltator.protocol.s.data;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.k6.K6_CESyncTime;
import ce.com.cenewbluesdk.entity.k6.K6_DevInfoStruct;
import ce.com.cenewbluesdk.entity.k6.K6_HeartStruct;
import ce.com.cenewbluesdk.entity.k6.K6_SEND_APP_SPORT_STRUCT;
import ce.com.cenewbluesdk.entity.k6.K6_SendUserInfo;
import ce.com.cenewbluesdk.proxy.BleFactory;
import ce.com.cenewbluesdk.proxy.IK6SendDataManager;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.datamodel.HealthData;
import com.zaltator.protocol.s.datamodel.HeartDeatils;
import com.zaltator.protocol.s.datamodel.SleepData;
import com.zaltator.protocol.s.datamodel.SleepDetails;
import com.zaltator.protocol.s.datamodel.SportTotal;
import com.zaltator.protocol.s.setting.AlarmSetting;
import com.zaltator.protocol.s.setting.ReceiveSettingData;
import k6.K6Watch;

/** The K6 path as the app drives it: S_DataManager over BleFactory, with the stand-in K6 watch. */
@RunWith(RobolectricTestRunner.class)
public class S_DataManagerTest {

    private static final String MAC = "C0:FF:EE:00:0A:7C";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects every onSuccess and onFaile of the back callback, in the order they arrive.
     */
    private final List<String> backs = new ArrayList<>();
    private K6Watch watch;
    private S_DataManager manager;

    @Before
    public void setUp() {
        // Cleared so getInstance builds a new factory and manager for each test.
        ReflectionHelpers.setStaticField(BleFactory.class, "instance", null);
        ReflectionHelpers.setStaticField(S_DataManager.class, "ourInstance", null);
        // The field is static, so it is reset to keep a value from another test out of the first
        // sync.
        S_Tools.startTime = 0;
        watch = new K6Watch(MAC);
        manager = S_DataManager.getInstance();
        manager.init(context); // MyApplication.onCreate
        manager.setOnBack(new S_DataManager.onBack() { // MainActivity
            @Override
            public void onSuccess() {
                backs.add("ok");
            }

            @Override
            public void onFaile() {
                backs.add("fail");
            }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the rows S_DataManager stores on its thread pool. */
    private void drain() throws InterruptedException {
        ExecutorService pool = ReflectionHelpers.getField(manager, "threadPool");
        // A new pool is installed before the old one shuts down, so the manager can keep
        // submitting. awaitTermination then returns once every queued row is written, and the test
        // fails after 10 s.
        ReflectionHelpers.setField(manager, "threadPool", Executors.newFixedThreadPool(4));
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
    }

    /** What SearchFragment does with a K6 name. */
    private void connect() {
        // The flag must start true and must read false after connecting with the K6 identifier.
        assertTrue(S_Tools.is_S_OR_Z);
        manager.disConnect();
        manager.updateIdentifier(1);
        S_Tools.is_S_OR_Z = manager.isS_OR_Z();
        manager.connectDev(MAC);
        idle();
        assertFalse(S_Tools.is_S_OR_Z);
        assertTrue(manager.connectOk());
        assertTrue(watch.isConnected());
    }

    /** What the connection bridge (UartBinderHelper.getRcvConnectState) asks of the watch once connected. */
    private void sync() throws InterruptedException {
        // The newest stored SportTotal sets S_Tools.startTime, so a repeated sync passes the last
        // stored start instead of 0.
        SportTotal last = LitePal.order("startime desc").findFirst(SportTotal.class);
        if (last != null) {
            S_Tools.startTime = last.getStarTime();
        }
        IK6SendDataManager send = manager.getSendDataManager();
        send.sendDevicePairFinish((byte) 1);
        send.sendGetMixInfo();
        send.setEnableGsDataTrans(true);
        idle();
        // drain comes after idle, because the rows are queued by the callbacks that idle runs.
        drain();
    }

    @Test
    public void syncedRecordsAreStoredOnceAndQueriedForTheScreens() throws InterruptedException {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Today's midnight in seconds; yesterday is taken one hour earlier, so it falls on the
        // previous date.
        long day = c.getTimeInMillis() / 1000;
        String today = S_Tools.getDateTime(day * 1000);
        String yesterday = S_Tools.getDateTime((day - 3600) * 1000);
        List<Object> shown = new ArrayList<>();
        // Every data change that the manager reports is added to shown.
        manager.setOnDataChanageInterface(shown::add); // BHSportsFragment
        List<K6_DevInfoStruct> infos = new ArrayList<>();
        manager.getAnalysiDevRcvDataManager().addBleDataResultListner("RCVD_devInfo_k6", // HomeFragment
                (K6_DevInfoStruct info) -> infos.add(info));
        connect();
        sync();
        sync(); // next connection: the watch sends its records again
        // 07:00 today in milliseconds; the two heart samples are one and two minutes after it.
        long exercise = (day + 7 * 3600) * 1000;
        watch.push(CEDevData.ofItems(17, asList(new K6_HeartStruct(exercise + 60_000, 130).getBytes(),
                new K6_HeartStruct(exercise + 120_000, 141).getBytes())));
        idle();

        assertEquals(6, infos.get(0).getCode_id());
        // The first change shown to the screen is a SportTotal, and the manager's current total
        // agrees with it.
        assertEquals(5200, ((SportTotal) shown.get(0)).getWalkSteps());
        assertEquals(5200, manager.getSportTotal().getWalkSteps());
        List<SportTotal> week = manager.queryWeekSportTotal(new ArrayList<>(asList(yesterday, today)));
        assertEquals(3200, week.get(0).getDistance());
        assertEquals(3600, week.get(1).getDistance());
        // These counts come after two syncs of the same records, so records sent again must not
        // add rows.
        assertEquals(6, LitePal.findAll(SportTotal.class).size());
        assertEquals(12, LitePal.findAll(SleepData.class).size());
        assertEquals(9, LitePal.findAll(HealthData.class).size());

        SleepDetails sleep = manager.getSleepDetails(today, true);
        assertEquals(22, sleep.startHour);
        assertEquals(6, sleep.endHour);
        assertEquals(30, sleep.endMinues);
        // The minute fields are divided by 60 before comparing: 210 deep and 300 light make the
        // 510 total checked below.
        assertEquals(210, sleep.deepSleepMinutes / 60);
        assertEquals(300, sleep.lightSleepMinutes / 60);
        // 16 × 60 = 960 status entries.
        assertEquals(16 * 60, sleep.getSleepStatusArray().size());
        assertEquals(510, manager.getSleepDetailList(new ArrayList<>(asList(today))).get(0).totalSleepMinutes / 60);

        int[] night = manager.getHeartRateValues(today);
        assertEquals(58, night[24 + 6]);
        assertEquals(66, night[24 + 7]);
        // Entries 30 and 72 hold the lowest and highest values, which match the 58 and 92 of the
        // details below.
        assertEquals(92, night[24 + 48]);
        HeartDeatils heart = manager.getHeartDeatils(today);
        assertEquals(58, heart.lowestHeart);
        assertEquals(92, heart.highestHeart);
        assertEquals(72, heart.averHeart);

        assertEquals(150, manager.getListSportStruct(today).getStructList().get(0).getMaxHr());
        // Only samples from the start to 20 minutes later (1_200_000 ms) are returned, in time
        // order: the two pushed at one and two minutes.
        assertArrayEquals(new int[]{130, 141}, manager.getSportHeart(exercise, exercise + 1_200_000)); // ExerciseDetailView
        // Only checks that this query completes on the stored data.
        manager.getSportDetails(); // SportDayQueryHandler
        // The synced records put 3000 steps in hour 8 and 2200 in hour 9.
        int[] hours = manager.getHourStepsArray(today).getHourStepsArray();
        assertEquals(3000, hours[8]);
        assertEquals(2200, hours[9]);
    }

    @Test
    public void settingsFromTheScreensReachTheWatchAndItsReportFillsTheRows() {
        connect();
        manager.userInfo(1, 168, 60, 30, 0);
        manager.sycTime(0);
        manager.unitSetting(2);
        manager.sendNoDisturb(1, 23, 0, 7, 0);
        manager.sedentarySetting(1, 0, 0x1F, 9, 30, 18, 0);
        manager.drinkWarn(1, 3, 9, 0, 21, 0);
        manager.raiseSetting(0, 8, 0, 22, 0);
        AlarmSetting alarm = new AlarmSetting(); // BHAlarmsFragment
        alarm.week_repeat[0] = 0x41;
        alarm.hour = 6;
        alarm.min = 45;
        alarm.switchState = 1;
        alarm.update(manager.getAlarmList().get(0).id);
        manager.sendAlarm();
        manager.sendGoal(8000, 400);
        manager.sendLanguageSetting();
        manager.heartSwitchOffOn(0);
        manager.photograph(true);
        manager.sendMessage_notice("Lunch?", "WeChat", (byte) 3);
        manager.findBand();
        idle();
        // Five of the calls above report through the back callback, each with ok while connected.
        assertEquals(asList("ok", "ok", "ok", "ok", "ok"), backs);
        // The watch must have stored a setting under each listed type.
        assertTrue(watch.settings.keySet().containsAll(asList(11, 0x66, 101, 103, 104, 111, 112, 113, 114, 115, 116,
                126, 127, 128)));
        // userInfo takes no step argument, yet the step field reads 10000; the other fields are
        // the values passed.
        assertEquals("K6_SendUserInfo{step=10000, sex=1, height=168, weight=60, age=30, invalid=0}",
                new K6_SendUserInfo(watch.settings.get(0x66)).toString());
        // sycTime(0) is sent as time format 0.
        assertTrue(new K6_CESyncTime(watch.settings.get(101)).toString().endsWith("timeFormat=0}"));
        assertEquals(1, watch.settings.get(11)[0]);

        // Asking for the mixed info again makes the watch report its settings back, filling the
        // received setting data and the alarm list.
        manager.getSendDataManager().sendGetMixInfo();
        idle();
        ReceiveSettingData got = manager.getRecSettingData();
        // unitSetting(2) reads back as imperial.
        assertTrue(manager.isImperial());
        assertEquals(23, got.notDisturbStartHour);
        assertEquals(1, got.notDisturbSwitch);
        assertEquals(30, got.sedentaryStartMinues);
        assertEquals(3, got.drinkInterval);
        assertEquals(0, got.raiseWakeSwitch);
        assertEquals(0, got.heartDetectionSwitch);
        // The edited alarm comes back with the minute and weekday bits it was saved with.
        assertEquals(45, manager.getAlarmList().get(0).min);
        assertEquals(0x41, manager.getAlarmList().get(0).week_repeat[0]);

        // Once disconnected, findBand reports fail through the callback and the connection check
        // is false.
        manager.disConnect();
        manager.findBand();
        idle();
        assertFalse(manager.connectOk());
        assertEquals("fail", backs.get(backs.size() - 1));
    }

    @Test
    public void requestsFromTheWatchReachThePhone() {
        connect();
        List<String> local = new ArrayList<>();
        // The GPS-stop action is caught by a local receiver because it is sent through
        // LocalBroadcastManager, not as an application broadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                local.add(intent.getAction());
            }
        }, new IntentFilter("com.shirajo.ctfit.BHDataManager.NOTIFICATION_GPS_STOP"));
        // The first frame must give the take-a-picture broadcast, the second the local GPS-stop
        // action, and the hang-up frame is stored by the watch under its type.
        watch.push(frame(116, (byte) 1));
        watch.push(frame(130, new K6_SEND_APP_SPORT_STRUCT(2, 4, 600, 1500).getBytes()));
        watch.push(frame(15, (byte) 2)); // hang up
        idle();
        assertEquals("com.shirajo.ctfit.BHDataManager.TAKE_A_PICTURE",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(asList("com.shirajo.ctfit.BHDataManager.NOTIFICATION_GPS_STOP"), local);
        assertEquals(2, watch.settings.get(15)[0]);
    }

    /**
     * Builds a frame of the given type with the bytes as its data; unlike push in the phone test,
     * it does not run the looper.
     */
    private static CEDevData frame(int type, byte... data) {
        CEDevData d = new CEDevData(1, type);
        d.setData(data);
        return d;
    }
}
