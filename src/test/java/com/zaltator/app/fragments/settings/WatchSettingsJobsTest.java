package com.zaltator.app.fragments.settings;

import static com.zaltator.app.AppProcess.await;
import com.zaltator.app.AppProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zaltator.app.MainActivity;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.extension.BHUserInfoExtension;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bh.BHWatch;

/** Profile, sport and device settings from the settings tab: sent to the BH watch, kept, shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp") // all rows of the screens on the phone's screen
public class WatchSettingsJobsTest {

    /**
     * The watch's address; the app binds to it by this value.
     */
    private static final String MAC = "C4:7B:2A:10:05:E8";
    private final Application app = RuntimeEnvironment.getApplication();
    private BHWatch watch;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // Set before the app starts so bindService reaches the app's real services. tearDown
        // clears it so later tests in the same JVM don't inherit it.
        System.setProperty("robolectric.bindRealServices", "true");
        AppProcess.fresh(app);
        AppProcess.firstRunDone(app);
        // Granted before the activity starts, so scanning and connecting are not held up by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        watch = new BHWatch(MAC);
        watch.advertise();
    }

    @After
    public void tearDown() {
        // main is assigned only in startAndOpenSettings, so every test must call it before
        // tearDown runs.
        main.pause().stop().destroy();
        // These singletons outlive the activity; releasing them here makes the next test start
        // unbound.
        BHDataManager.getInstance().onMainActivityDestroy();
        BHUartBinder.getInstance().onMainActivityDestroy(app);
        System.clearProperty("robolectric.bindRealServices");
    }

    /** the app's start with the watch bound on an earlier run (or none), then the settings tab */
    private void startAndOpenSettings(boolean bound) {
        // Recorded before the activity is built, so the app starts with this watch already bound.
        if (bound) BHDeviceInfoExtension.newInstance(app).onDeviceConnected(app, MAC, BHWatch.NAME);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Settings are opened only after the first sync is over and no data transfer is running.
        if (bound) await(() -> AppProcess.synced(app) && !BHUartBinder.getInstance().isSyncingData());
        tap("Settings");
    }


    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        // A hidden view is skipped along with its children, so text on a screen underneath is
        // never matched.
        if (!root.isShown()) return out;
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** the shown windows: the activity's, then its dialogs' */
    private static List<View> windows() {
        // WindowManagerGlobal is hidden API, so it is reached by reflection. Its mViews holds the
        // root of every window in the order they were added.
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                WatchSettingsJobsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        // Copied so that a click which opens or closes a dialog does not change the list while
        // find walks it.
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
    }

    /** the last shown view with that text (a screen's row rather than its title, a dialog's rather than the screen's) */
    private View find(String text) {
        View found = null;
        for (View root : windows()) {
            for (View v : all(root)) {
                // There is no break, so a later match replaces an earlier one. The last window,
                // and the deepest row, wins.
                if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) found = v;
            }
        }
        return found;
    }

    private boolean shows(String text) {
        return find(text) != null;
    }

    private void tap(String text) {
        View v = find(text);
        assertNotNull(text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // 500 ms of main-looper time lets screen transitions and delayed posts finish before the
        // next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** the picker row showing `shown` opened and its wheel turned by a finger to the option `value` */
    private void pick(String shown, String value) {
        tap(shown);
        // The wheel is searched for in the activity's window only.
        for (View v : all(main.get().getWindow().getDecorView())) {
            if (v instanceof NumberPicker) {
                // value must be one of the wheel's displayed options; otherwise indexOf gives -1.
                int index = java.util.Arrays.asList(((NumberPicker) v).getDisplayedValues()).indexOf(value);
                // With notify true, the value-change listener fires as it would for a finger
                // scroll. Plain setValue does not notify.
                ReflectionHelpers.callInstanceMethod(v, "setValueInternal", ReflectionHelpers.ClassParameter.from(int.class, index),
                        ReflectionHelpers.ClassParameter.from(boolean.class, true));
                return;
            }
        }
        throw new AssertionError("no wheel");
    }

    /** leaves the screen on top, as the back key does (the screens save then) */
    private void back() {
        main.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private BHUserInfoExtension kept() {
        // Read fresh from the preferences on each call, so it reflects what was saved rather than
        // what a screen holds in memory.
        BHUserInfoExtension info = new BHUserInfoExtension(new com.zaltator.protocol.data.BHUserInfo());
        info.resumeFromPreference(app);
        return info;
    }

    /** Name and age typed, a portrait taken with the camera app and cropped, sent on leaving, kept, shown again */
    @Test
    public void profileIsSentToTheWatchKeptAndShownAgain() throws Exception {
        startAndOpenSettings(true);
        tap("Profile");
        ((EditText) find("abc123")).setText("Tom");
        ((EditText) find("30")).setText("41");
        // Granted just before the portrait tap, so the app goes on to offer the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        main.get().findViewById(com.shirajo.ctfit.R.id.personalFragment_imageView_portrait).performClick();
        tap(app.getString(com.shirajo.ctfit.R.string.btn_take_pictures));
        answerWithPicture(MediaStore.ACTION_IMAGE_CAPTURE);
        answerWithPicture("com.android.camera.action.CROP");
        back();
        // The profile is sent only on leaving the screen. Wait until the watch holds it before
        // reading the kept values.
        await(() -> watch.user[36] == 41);

        assertEquals("Tom", kept().getUserInfo().userName);
        assertEquals(41, kept().getUserInfo().userAge);
        assertTrue(new File(kept().getUserInfo().portraitPath).exists());
        tap("Profile");
        assertTrue(shows("Tom") && shows("41"));
    }

    /** the camera or crop app asked for answers, writing its picture where the app said */
    private void answerWithPicture(String action) throws Exception {
        ShadowActivity.IntentForResult request;
        // Returns null once no request is left, so a missing action ends in a NullPointerException
        // rather than an endless loop.
        do request = shadowOf(main.get()).getNextStartedActivityForResult(); // past the app's permission requests
        while (!action.equals(request.intent.getAction()));
        // The picture is written to the Uri the app supplied, as a camera app would. The result
        // below carries no data.
        Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream stream = app.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps and distance goals picked; the row keeps the user's unit; sent, kept, shown again */
    @Test
    public void sportGoalsAreSentToTheWatchKeptAndShownAgain() {
        startAndOpenSettings(true);
        tap("Sport");
        tap("Steps goal");
        pick("8000steps", "10000");
        back();
        tap("Distance goal");
        pick("5mi", "6");
        back();
        assertTrue(shows("10000steps") && shows("6mi")); // the stand-in's phone is in the US: imperial
        back();
        // The goal is stored low byte first: 10000 = 0x2710, so user[4] = 0x10 and user[5] = 0x27.
        // The & 0xFF masks keep bytes above 127 from sign-extending.
        await(() -> (watch.user[4] & 0xFF | (watch.user[5] & 0xFF) << 8) == 10000);
        assertEquals(60, watch.user[8]);

        assertEquals(10000, kept().getUserInfo().stepsGoal);
        tap("Sport");
        assertTrue(shows("10000steps") && shows("6mi"));
    }

    /** 12-hour time and metric units chosen; the reminder rows follow; sent, kept, shown again */
    @Test
    public void deviceSettingsAreSentToTheWatchKeptAndTheRowsFollow() {
        startAndOpenSettings(true);
        tap("Device");
        tap("Time format");
        tap("12-hour");
        tap("OK");
        tap("Units");
        tap("Metric");
        tap("OK");
        assertTrue(shows("08:00AM~10:59PM")); // the call reminder's row
        back();
        // The preferences change only after the watch answers, so wait on them rather than on the
        // screen.
        await(() -> kept().is12HourSystem());

        BHUserInfoExtension kept = kept();
        // The kept unit setting and the value the watch received must agree.
        assertEquals(kept.getUserInfo().unitSet, watch.user[0]);
        assertTrue(!kept.isImperial());
        tap("Device");
        assertTrue(shows("12-hour") && shows("Metric") && shows("08:00AM~10:59PM"));
    }

    /** No watch connected: leaving the sport settings says so, and the goal is not kept. */
    @Test
    public void withoutAWatchASettingEndsInTheToastAndIsNotKept() {
        startAndOpenSettings(false);
        tap("Sport");
        tap("Steps goal");
        pick("8000steps", "10000");
        back();
        // The first back leaves the goal screen; the second leaves the sport screen, which is what
        // sends the goal.
        back();
        assertEquals(app.getString(com.shirajo.ctfit.R.string.device_msg_no_connection), ShadowToast.getTextOfLatestToast());
        // Checked as "not 10000" so the test does not depend on the default goal.
        assertTrue(kept().getUserInfo().stepsGoal != 10000);
    }
}
