package com.zaltator.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.BHUartService;
import com.zaltator.protocol.s.data.S_DataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ce.com.cenewbluesdk.proxy.BleFactory;

/** Test support: the app's process as a test starts it, and waiting for the app's and the stand-ins' threads. */
public final class AppProcess {

    private AppProcess() {
    }

    /** the app's singletons fresh, as in a new process, and set up as MyApplication does */
    public static void fresh(Application app) {
        // Static fields keep their values from one test to the next, so without these resets each
        // getInstance below would hand back the previous test's object.
        ReflectionHelpers.setStaticField(BHDataManager.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(BHUartBinder.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(S_DataManager.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(BleFactory.class, "instance", null);
        // The init calls come only after all four resets, so they set up the new instances and not
        // the old ones.
        BHDataManager.getInstance().init(app);
        S_DataManager.getInstance().init(app);
    }

    /** bindService reaches the app's BLE service, as on the phone */
    public static ServiceController<BHUartService> bindWatchService(Application app) {
        ServiceController<BHUartService> service = Robolectric.buildService(BHUartService.class).create();
        // Mapping the component to the binder from onBind makes the app's bindService calls get
        // this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BHUartService.class), service.get().onBind(null));
        return service;
    }

    /** privacy agreed, the guide and the first-run settings prompt seen, as after a first start */
    public static void firstRunDone(Application app) {
        com.zaltator.protocol.UserDefaults.setPrivacyAgreed(true, app);
        UserDefaults.setGuideFirst(false, app);
        UserDefaults.setSettingPower(false, app);
    }

    /** runs the main looper and lets the threads of the app and the stand-ins go on until the condition holds */
    public static void await(BooleanSupplier condition) {
        // A 30 s wall-clock deadline, so a condition that never holds fails with "timed out"
        // instead of hanging the run.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The paused main looper moves only when told: each pass runs 20 ms of its tasks, then
            // sleeps 5 ms of real time so other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** the bound BH watch's sync has reached its oldest day (the stand-in's, two days back): all its days are in */
    public static boolean synced(Application app) {
        // LocalDate.toString gives the ISO yyyy-MM-dd form, so the record flag is looked up by
        // that day's date string.
        return BHSQLiteOpenHelper.getInstance(app).queryRecordFlag(LocalDate.now().minusDays(2).toString()) == 31;
    }

    /** the presenter's link receivers go, as when the app goes (none is left for the next test) */
    public static void endLink() {
        BHDataManager.getInstance().onMainActivityDestroy();
        BHUartBinder.getInstance().onMainActivityDestroy(RuntimeEnvironment.getApplication());
    }

    /** the views shown on the screen under `root`, in the tree's order */
    public static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        // A view that is hidden or has no visible area is dropped together with its whole subtree.
        if (!root.isShown() || !root.getGlobalVisibleRect(new android.graphics.Rect())) return out;
        out.add(root);
        if (root instanceof ViewGroup) {
            // Depth-first pre-order: a parent comes before its children, and siblings keep their
            // child order.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}
