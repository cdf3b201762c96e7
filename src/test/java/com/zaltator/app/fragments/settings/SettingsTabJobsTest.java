/*
 * Drives MainActivity through the settings and support tabs as a user would. Text views are found
 * in every attached window, read through reflection on WindowManagerGlobal's mViews, and touched
 * with synthetic MotionEvents. Results are checked in the K6 watch's settings, LitePal, the SQLite
 * helpers, recorded activity and service intents, WebView URLs, toasts and notifications. setUp
 * resets the app and builds the activity. tearDown disconnects S_DataManager, destroys the
 * activity, clears the system property and restores S_Tools.is_S_OR_Z, which the K6 test changes.
 * Every touch and back runs the main looper for 500 ms, so posted UI work is done before the next
 * lookup.
 */
package com.zaltator.app.fragments.settings;

import static com.zaltator.app.AppProcess.views;
import static com.zaltator.app.AppProcess.await;
import com.zaltator.app.AppProcess;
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
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.app.fragments.settings.csv.CsvService;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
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

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.k6.K6_SendAlarmInfoStruct;
import k6.K6Watch;

/** Jobs of the settings and support tabs of MainActivity, tapped as the user taps them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SettingsTabJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // Set before the activity is built and cleared in tearDown, so it holds for the whole
        // test.
        System.setProperty("robolectric.bindRealServices", "true");
        AppProcess.fresh(app);
        AppProcess.firstRunDone(app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
    }

    @After
    public void tearDown() {
        // The shared singleton is disconnected so that a K6 link from one test does not carry into
        // the next.
        S_DataManager.getInstance().disConnect();
        main.pause().stop().destroy();
        System.clearProperty("robolectric.bindRealServices");
        S_Tools.is_S_OR_Z = true;
    }

    /**
     * Moves the paused main looper 500 ms of virtual time ahead so that posted and delayed UI work
     * runs.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }



    /** the topmost shown text view with that text, in any window (dialogs and action sheets too) */
    private static TextView find(String text) {
        // mViews holds the root view of each attached window. It is copied so that reversing it
        // leaves the framework's list untouched.
        List<View> roots = new ArrayList<>(ReflectionHelpers.<List<View>>getField(ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(SettingsTabJobsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance"), "mViews"));
        // Reversed so that windows added later, such as dialogs and action sheets, are searched
        // first, and a match in the top window wins.
        Collections.reverse(roots);
        for (View root : roots) {
            for (View v : views(root)) {
                // contentEquals compares characters, so styled text still matches a plain string.
                if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
            }
        }
        // Returning null lets callers assert that a row or button is absent.
        return null;
    }

    /** a finger's touch on the middle of the view, or a stroke leftwards across its row */
    private static void touch(String text, boolean swipe) {
        View v = find(text);
        assertNotNull(text, v);
        // Window coordinates are used because the events go to that window's root view.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // For a swipe on a root of width W, the finger goes down at 0.9W and moves ten times by
        // 0.06W, 20 ms apart, ending at 0.3W; for W = 1000 that is 900, 840, … 300. Up comes at
        // 250 ms.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f, width = v.getRootView().getWidth();
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, swipe ? width * 0.9f : x, y, 0));
        // The loop runs only for a swipe, so a tap is just down and up at the centre.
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

    /**
     * Strings are resolved through the activity, so they match what its screens show in its
     * configuration.
     */
    private String text(int id) {
        return main.get().getString(id);
    }

    /** With the K6 watch: its alarm read on binding, alarms added up to five, all sent back on leaving and kept. */
    @Test
    public void k6AlarmsAreReadAddedUpToFiveAndSentBack() {
        K6Watch watch = new K6Watch("D3:4A:55:0A:7B:1C");
        // Setting 112 is preloaded with a one-item list holding a single alarm at hour 6, minute
        // 45, which the alarm screen must show as 06:45.
        watch.settings.put(112, CEDevData.ofItems(112, Collections.singletonList(
                new K6_SendAlarmInfoStruct((byte) 0x7F, 6, 45, 1, "").getBytes())).getData());
        S_DataManager manager = S_DataManager.getInstance();
        manager.updateIdentifier(1); // as the search page binds a K6 name
        // Keeps the static flag in line with the manager after the identifier change; tearDown
        // sets it back to true.
        S_Tools.is_S_OR_Z = manager.isS_OR_Z();
        manager.connectDev(watch.device.getAddress());
        // The alarm read on connecting must reach the manager before the screens are opened.
        await(() -> manager.getAlarmList().get(0).hour == 6);

        tap(text(com.shirajo.ctfit.R.string.settings_title));
        tap(text(com.shirajo.ctfit.R.string.settings_alarms_title));
        assertNotNull(find("06:45"));
        // Four alarms are added to the one read from the watch, making five.
        for (int i = 0; i < 4; i++) {
            tap(text(com.shirajo.ctfit.R.string.alarm_AddClockRemind));
            tap(text(com.shirajo.ctfit.R.string.btn_save));
        }
        assertNull(find(text(com.shirajo.ctfit.R.string.alarm_AddClockRemind))); // five is the K6 limit
        back();

        // The test treats the first byte of setting 112 as the alarm count; it was 1 when seeded
        // and must reach 5 after leaving.
        await(() -> watch.settings.get(112)[0] == 5);
        int kept = 0;
        // Only rows not flagged as removed are counted, since removed alarms can stay in the
        // table.
        for (AlarmSetting alarm : LitePal.findAll(AlarmSetting.class)) if (!alarm.isRemoved()) kept++;
        assertEquals(5, kept);
    }

    /**
     * Each call takes the next recorded activity intent from the queue, so calls must follow the
     * order of the taps.
     */
    private String nextSystemScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getAction();
    }

    /** the page that the screen's web view loaded */
    private String page() {
        settle();
        return page(main.get().getWindow().getDecorView());
    }

    /**
     * Depth-first; the first WebView found gives its last loaded URL, and null means the screen
     * has none.
     */
    private static String page(View view) {
        if (view instanceof WebView) return shadowOf((WebView) view).getLastLoadedUrl();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String url = page(((ViewGroup) view).getChildAt(i));
            if (url != null) return url;
        }
        return null;
    }

    private void assertAssetPage(String url) throws Exception {
        assertTrue(url, url.startsWith("file:///android_asset/"));
        app.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    /** The system screens asked for, about and privacy, and delete user data clearing the store and the GPS tracks. */
    @Test
    public void appSettingsOpenTheirScreensAndDeleteTheStoreAndTheTracks() throws Exception {
        // One sport row and one GPS track, an hour long, are stored first so that the delete has
        // something to clear.
        String today = BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis());
        BHSQLiteOpenHelper.getInstance(app).insertTodaySportInfo("SportTotal", today, new byte[16]);
        assertEquals(1, BHSQLiteOpenHelper.getInstance(app).queryAllRowsForKey("SportTotal").size());
        com.zaltator.app.features.agps.data.AgpsTrack track = new com.zaltator.app.features.agps.data.AgpsTrack(0);
        track.startTime = System.currentTimeMillis() - 3_600_000;
        track.endTime = System.currentTimeMillis();
        new AGpsSqlHelper(app).insertAGpsTrack(track);
        assertEquals(1, new AGpsSqlHelper(app).listAllAGpsTrack().size());
        tap(text(com.shirajo.ctfit.R.string.settings_title));
        tap(text(com.shirajo.ctfit.R.string.settings_app));

        tap(text(com.shirajo.ctfit.R.string.settting_app_background_runtime_permission));
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextSystemScreen());
        tap(text(com.shirajo.ctfit.R.string.settings_permission_access_notification));
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextSystemScreen());
        tap(text(com.shirajo.ctfit.R.string.about_title));
        assertNotNull(find(main.get().getString(com.shirajo.ctfit.R.string.app_name)));
        back();
        tap(text(com.shirajo.ctfit.R.string.settings_app_privacy_agreement));
        assertAssetPage(page());
        back();

        tap(text(com.shirajo.ctfit.R.string.settings_remove_user_data));
        // find searches the top window first, so this taps the confirm dialog's button.
        tap(text(com.shirajo.ctfit.R.string.btn_delete));
        assertEquals(text(com.shirajo.ctfit.R.string.settings_msg_remove_userdata_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(BHSQLiteOpenHelper.getInstance(app).queryAllRowsForKey("SportTotal").isEmpty());
        // The helper returns null rather than an empty list when no tracks are left.
        assertNull(new AGpsSqlHelper(app).listAllAGpsTrack()); // no tracks left
    }

    /** The export writes the files from the store, lists them with a notification, and a swiped row's file is deleted. */
    @Test
    public void csvFilesAreExportedListedAndDeleted() throws Exception {
        tap(text(com.shirajo.ctfit.R.string.settings_title));
        tap(text(com.shirajo.ctfit.R.string.settings_app));
        tap(text(com.shirajo.ctfit.R.string.settings_export_personal_data));
        assertNotNull(find(text(com.shirajo.ctfit.R.string.csv_no_csv_file)));
        tap(text(com.shirajo.ctfit.R.string.all_btn_export));
        // Robolectric only records the service start, so the test builds CsvService with that
        // intent and starts it itself.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CsvService.class, start).create().startCommand(0, 1);

        File dir = new File(app.getExternalFilesDir(null), "csv");
        // The empty-list label disappears once the exported files are listed.
        await(() -> find(text(com.shirajo.ctfit.R.string.csv_no_csv_file)) == null);
        assertEquals(5, dir.list().length);
        String user = new String(java.nio.file.Files.readAllBytes(new File(dir, "user.csv").toPath()));
        assertTrue(user, user.contains("stepsGoal," + BHDataManager.getInstance().userInfoExtension.getUserInfo().stepsGoal));
        android.app.Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(233);
        assertEquals(text(com.shirajo.ctfit.R.string.csv_notification_export_finish),
                done.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        String row = null;
        // The row's text begins with the file name and a space; the last match in layout order is
        // kept.
        for (View v : views(main.get().getWindow().getDecorView())) {
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("user.csv ")) row = ((TextView) v).getText().toString();
        }
        // A leftward stroke across the row brings up its delete action, which is then confirmed.
        touch(row, true);
        tap(text(com.shirajo.ctfit.R.string.btn_delete));
        tap(text(com.shirajo.ctfit.R.string.btn_OK));
        assertEquals(4, dir.list().length);
        assertNull(find(row));
    }

    /** The support tab's pages, notification access shown and asked for, and the FAQ page. */
    @Test
    public void supportPagesShowTheirHelpAndAskForNotificationAccess() throws Exception {
        tap(text(com.shirajo.ctfit.R.string.supper_center));
        tap(text(com.shirajo.ctfit.R.string.supper_center_unable_connect));
        assertNotNull(find(text(com.shirajo.ctfit.R.string.supper_connect)));
        back();
        tap(text(com.shirajo.ctfit.R.string.supper_center_easy_broken));
        assertNotNull(find(text(com.shirajo.ctfit.R.string.supper_whitelist)));
        // Clicked by id rather than by text.
        main.get().findViewById(com.shirajo.ctfit.R.id.electricity_protection).performClick();
        assertEquals(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextSystemScreen());
        back();
        tap(text(com.shirajo.ctfit.R.string.supper_center_unable_push_message));
        tap(text(com.shirajo.ctfit.R.string.supper_whitelist_settings)); // no notification access yet
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextSystemScreen());
        back();
        tap(text(com.shirajo.ctfit.R.string.setting_faq));
        assertAssetPage(page());
        back();
        java.util.Locale phone = java.util.Locale.getDefault();
        // French is set only for the tap, so the FAQ screen picks its page by that locale. The
        // phone's locale is restored before any assertion can fail.
        java.util.Locale.setDefault(java.util.Locale.FRENCH);                // a French phone's FAQ page ships too
        tap(text(com.shirajo.ctfit.R.string.setting_faq));
        java.util.Locale.setDefault(phone);
        assertEquals("file:///android_asset/faq_setting_fr.html", page());
        assertAssetPage(page());
    }
}
