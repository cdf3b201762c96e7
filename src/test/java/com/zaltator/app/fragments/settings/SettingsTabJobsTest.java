package com.zaltator.app.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltator.app.MainActivity;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.app.fragments.settings.csv.CsvService;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.setting.AlarmSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.k6.K6_SendAlarmInfoStruct;
import ce.com.cenewbluesdk.proxy.BleFactory;
import k6.K6Watch;

/** Jobs of the settings and support tabs of MainActivity, tapped as the user taps them (J16 with K6, J25, J27, J29). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SettingsTabJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        System.setProperty("robolectric.bindRealServices", "true");
        ReflectionHelpers.setStaticField(BHDataManager.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(BHUartBinder.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(S_DataManager.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(BleFactory.class, "instance", null);
        BHDataManager.getInstance().init(app);
        S_DataManager.getInstance().init(app);
        com.zaltator.protocol.UserDefaults.setPrivacyAgreed(true, app);
        UserDefaults.setGuideFirst(false, app);
        UserDefaults.setSettingPower(false, app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
    }

    @After
    public void tearDown() {
        S_DataManager.getInstance().disConnect();
        main.pause().stop().destroy();
        System.clearProperty("robolectric.bindRealServices");
        S_Tools.is_S_OR_Z = true;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(5);
        }
    }

    private static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        if (!root.isShown() || !root.getGlobalVisibleRect(new android.graphics.Rect())) return out;
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** the topmost shown text view with that text, in any window (dialogs and action sheets too) */
    private static TextView find(String text) {
        List<View> roots = new ArrayList<>(ReflectionHelpers.<List<View>>getField(ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(SettingsTabJobsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance"), "mViews"));
        Collections.reverse(roots);
        for (View root : roots) {
            for (View v : views(root)) {
                if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
            }
        }
        return null;
    }

    /** a finger's touch on the middle of the view, or a stroke leftwards across its row */
    private static void touch(String text, boolean swipe) {
        View v = find(text);
        assertNotNull(text, v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f, width = v.getRootView().getWidth();
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, swipe ? width * 0.9f : x, y, 0));
        for (int i = 1; swipe && i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, width * (0.9f - 0.06f * i), y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, swipe ? width * 0.3f : x, y, 0));
        settle();
    }

    private static void tap(String text) {
        touch(text, false);
    }

    private void back() {
        main.get().onBackPressed();
        settle();
    }

    private String text(int id) {
        return main.get().getString(id);
    }

    /** J16 with the K6 watch: its alarm read on binding, alarms added up to five, all sent back on leaving and kept. */
    @Test
    public void k6AlarmsAreReadAddedUpToFiveAndSentBack() {
        K6Watch watch = new K6Watch("D3:4A:55:0A:7B:1C");
        watch.settings.put(112, CEDevData.ofItems(112, Collections.singletonList(
                new K6_SendAlarmInfoStruct((byte) 0x7F, 6, 45, 1, "").getBytes())).getData());
        S_DataManager manager = S_DataManager.getInstance();
        manager.updateIdentifier(1); // as the search page binds a K6 name
        S_Tools.is_S_OR_Z = manager.isS_OR_Z();
        manager.connectDev(watch.device.getAddress());
        await(() -> manager.getAlarmList().get(0).hour == 6);

        tap(text(com.shirajo.ctfit.R.string.settings_title));
        tap(text(com.shirajo.ctfit.R.string.settings_alarms_title));
        assertNotNull(find("06:45"));
        for (int i = 0; i < 4; i++) {
            tap(text(com.shirajo.ctfit.R.string.alarm_AddClockRemind));
            tap(text(com.shirajo.ctfit.R.string.btn_save));
        }
        assertNull(find(text(com.shirajo.ctfit.R.string.alarm_AddClockRemind))); // five is the K6 limit
        back();

        await(() -> watch.settings.get(112)[0] == 5);
        int kept = 0;
        for (AlarmSetting alarm : LitePal.findAll(AlarmSetting.class)) if (!alarm.isRemoved()) kept++;
        assertEquals(5, kept);
    }
}
