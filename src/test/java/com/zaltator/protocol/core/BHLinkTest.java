/*
 * Runs the app's BLE path against a BHWatch object listening at MAC, from the binder and service
 * down to the data manager and the SQLite store. setUp resets the process with AppProcess and
 * binds the service. startMainActivity replays the presenter's lifecycle calls in order, and
 * connectAndSync adds the connect and waits for the first sync. Every wait goes through await,
 * which pumps the main looper while background work runs. The shared recorder appends what it
 * observes to seen, so tests check both results and the order of events, and tearDown releases the
 * same pieces in presenter order.
 */
package com.zaltator.protocol.core;

import com.zaltator.app.AppProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.data.HeartReatInfo;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.extension.BHUserInfoExtension;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.receiver.BHGpsReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import bh.BHWatch;

/** The BH link: BHUartBinder → BHUartService → BleManager → BHCommandManager → BHDataManager, with the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
public class BHLinkTest {

    private static final String MAC = "C0:FF:EE:00:0B:12";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList, so the await loop can read it while observer callbacks add to it.
     */
    private final List<Object> seen = new CopyOnWriteArrayList<>();
    /**
     * A connection-state change is recorded as its value and any other key as its name, so seen
     * can mix Integer states and String names.
     */
    private final BaseJKVOObserver recorder = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object value, String key, String kvoName) {
            seen.add(key.equals(UartBinderHelper.VARNAME_CONNECTIONSTATE) ? value : key);
        }

        @Override
        public void receivedNotification(String name, Object value) {
            seen.add(name);
        }
    };
    private BHWatch watch;
    private BHDataManager data;
    /**
     * Kept so that tearDown destroys the same service that setUp bound.
     */
    private ServiceController<BHUartService> service;

    @Before
    public void setUp() {
        watch = new BHWatch(MAC);
        // as MyApplication starts
        AppProcess.fresh(app);
        data = BHDataManager.getInstance();
        // the service that bindService reaches
        service = AppProcess.bindWatchService(app);
    }

    /** as MainPresenter.onDestroy, then the service stops */
    @After
    public void tearDown() {
        data.onMainActivityDestroy();
        BHUartBinder.getInstance().onMainActivityDestroy(app);
        service.destroy();
    }

    /** as MainPresenter.onCreate and onStart */
    private void startMainActivity() {
        // The created calls run first and the start calls after them, as the presenter makes them;
        // the start calls wait until onMainActivityCreated has filled deviceInfoExtension.
        data.onMainActivityCreated(false);
        BHUartBinder.getInstance().onMainActivityCreated(app);
        BHUartBinder.getInstance().observeConnectionState(recorder);
        await(() -> data.deviceInfoExtension != null);
        data.onMainActivityStart("CTFit");
        BHUartBinder.getInstance().onMainActivityStart(app);
        // The binder's service reference is set only once binding completes through the main
        // looper, which await keeps idling.
        await(() -> BHUartBinder.getInstance().mUartService != null);
    }

    private void connectAndSync() {
        startMainActivity();
        BHUartBinder.getInstance().connect(MAC);
        await(() -> AppProcess.synced(app));
    }

    /**
     * Polls the condition, idling the main looper each round so posted callbacks run and sleeping
     * 5 ms so other threads move on. It fails with "timed out" once 30 s of wall-clock time pass,
     * and turns an interrupt into an AssertionError so callers need no throws clause.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void afterBootTheBoundWatchIsFoundByItsNameAndBoundThenReconnectedWhenBack() {
        // Stores MAC and BHWatch.NAME as the connected device, the one the boot-time scan then has
        // to find by name.
        BHDeviceInfoExtension.newInstance(app).onDeviceConnected(app, MAC, BHWatch.NAME);
        // Cleared first, so the assertion below shows that the boot broadcast set it.
        BootHelper.setNeedsReScanning(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BootHelper.isNeedsReScanning(app));
        // Advertising starts before startMainActivity begins the scan.
        watch.advertise();

        startMainActivity();
        // no clock advance: the 10 s scan did not run out, the scan found the watch by its name
        await(() -> BHUartBinder.getInstance().isConnected());
        assertTrue(watch.bound);
        // Finding the watch clears the rescan flag that boot set.
        assertFalse(BootHelper.isNeedsReScanning(app));
        assertEquals(MAC, BHDeviceInfoExtension.newInstance(app).getMacAddress());

        // out of range and back: the periodic reconnect (first after two minutes) binds it again
        watch.leave();
        // Waits for the link to drop before moving the clock, so the reconnection that follows
        // comes from the periodic timer.
        await(() -> !BHUartBinder.getInstance().isConnected());
        // idleFor moves the looper's clock two minutes ahead at once, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        await(() -> BHUartBinder.getInstance().isConnected());
        // Only state values reached seen, with the same three-value run twice and no key names,
        // since the recorder observed only the connection state here.
        assertEquals(Arrays.asList(21, 22, 20, 21, 22, 20), seen);
    }

    @Test
    public void syncStoresTheDaysRecordsAndShowsThemThroughKvo() {
        List<Object> totals = new CopyOnWriteArrayList<>();
        // Registered before the sync, so totals.get(0) is the first today-total the sync
        // publishes.
        data.addObserverForKey(new BaseJKVOObserver() {
            @Override
            public void observeValue(Object value, String key, String kvoName) {
                totals.add(value);
            }
        }, BHDataManager.VAR_TODAY_TOTAL);
        connectAndSync();

        // lastEntry gives the latest date in the watch's day map, which is today.
        BHWatch.Day today = watch.days.lastEntry().getValue();
        BHTotalSportInfo total = (BHTotalSportInfo) totals.get(0);
        assertEquals(Arrays.stream(today.steps).sum(), total.todaySteps);
        assertEquals(LocalDate.now().getDayOfMonth(), total.day);

        LocalDate yesterday = LocalDate.now().minusDays(1);
        BHSleepInfo sleep = new BHSleepInfo();
        // Rows are keyed by the ISO date string that LocalDate.toString gives, such as 2024-03-05,
        // and by the record kind.
        sleep.parseWithBytes(BHSQLiteOpenHelper.getInstance(app).readSportInfo(yesterday.toString(), "SportSleep"));
        // Each minute whose state is 1 in the watch's array counts as deep, so the stored record
        // must carry the same count.
        int deep = (int) Arrays.stream(watch.days.get(yesterday).sleep).filter(s -> s == 1).count();
        assertEquals(deep, sleep.deepSleepMinutes);
        assertNotNull(BHSQLiteOpenHelper.getInstance(app).readSportInfo(LocalDate.now().toString(), "SportTotal"));
        // user and device info kept in the preferences, the watch's clock set
        assertEquals(8000, BHUserInfoExtension.readFromPreference(app).stepsGoal);
        assertEquals(BHWatch.NAME, BHDeviceInfoExtension.newInstance(app).getDeviceName());
        // An offset under 2 s shows the sync set the watch's clock to the phone's time.
        assertTrue(Math.abs(watch.clockOffsetMillis) < 2000);
    }

    @Test
    public void aSettingTheWatchRejectsIsNotKept() {
        connectAndSync();
        data.registerNotificationForSavingUserInfo(recorder);
        seen.clear();
        BHUserInfoExtension edited = data.userInfoExtension.clone();
        edited.getUserInfo().weight = 0;
        edited.getUserInfo().stepsGoal = 12000;
        // 0 is the immediate return of saveUserInfo; the watch's refusal of the zero weight
        // arrives later as a notification.
        assertEquals(0, data.saveUserInfo(edited));
        // Two notifications: saving started, then saving failed.
        await(() -> seen.size() == 2);

        assertEquals(Arrays.asList(BHDataManager.NOTIFICATION_SAVING_USERINFO,
                BHDataManager.NOTIFICATION_SAVING_USERINFO_FAILED), seen);
        // The kept goal is still the synced 8000, not the edited 12000.
        assertEquals(8000, data.userInfoExtension.getUserInfo().stepsGoal);
    }

    @Test
    public void watchPushesReachTheirHandlers() {
        connectAndSync();
        List<Integer> gps = new CopyOnWriteArrayList<>();
        // GPS requests from the watch reach this callback, and only the open request is counted.
        BHDataManager.registerGpsReceiver(app, new BHGpsReceiver(new BHGpsReceiver.Callback() {
            @Override
            public void onOpenGpsRequest(int sportType) {
                gps.add(sportType);
            }

            @Override
            public void onStopGpsRequest() {
            }

            @Override
            public void onCancelGpsRequest() {
            }
        }));
        // The recorder hears when a heart measurement ends.
        data.addObserForDetectionEndInfo(recorder);
        seen.clear();

        watch.requestGps(3);
        watch.measure(1, 76, 98);
        // Both pushes are sent before the wait, so they may arrive in either order.
        await(() -> gps.size() == 1 && seen.size() == 1);

        assertEquals(3, (int) gps.get(0));
        // The measurement is saved through LitePal, and 76 and 98 come back in the heart-rate and
        // blood-oxygen fields.
        HeartReatInfo heart = LitePal.findFirst(HeartReatInfo.class);
        assertEquals(76, heart.heartRate);
        assertEquals(98, heart.bloodS0);
        assertEquals(BHDataManager.VAR_DETECTION_HEART_END, seen.get(0));
    }

    @Test
    public void aReplyThatNeverComesTimesOutAndFreesTheQueue() {
        connectAndSync();
        data.registerNotificationForSavingUserInfo(recorder);
        data.registerNotificationForReadingAlarms(recorder);
        seen.clear();
        // A stalled watch receives the command but never replies.
        watch.stalled = true;
        BHUserInfoExtension edited = data.userInfoExtension.clone();
        edited.getUserInfo().stepsGoal = 12000;
        data.saveUserInfo(edited);
        long sent = System.currentTimeMillis();
        await(() -> seen.size() == 2);

        // At least 19 s of real time passed, so the failure came from the command timeout, within
        // await's 30 s limit.
        assertTrue(System.currentTimeMillis() - sent >= 19_000);
        assertEquals(BHDataManager.NOTIFICATION_SAVING_USERINFO_FAILED, seen.get(1));
        watch.stalled = false;
        // This later command can finish only if the timed-out one has left the queue.
        data.readAlarmsData();
        // Four entries: the two saving notifications, then two from reading alarms, the last of
        // them success.
        await(() -> seen.size() == 4);
        assertEquals(BHDataManager.NOTIFICATION_READING_ALARMS_SUCCESS, seen.get(3));
    }
}
