/*
 * Drives the GPS tab of MainActivity end to end under Robolectric. setUp grants the location
 * permissions, shows MainActivity and opens the GPS tab. The tests start a run through the sport
 * type dialog, feed ROUTE to the shadow LocationManager point by point, stop with a held press or
 * with watch broadcasts, and read the saved tracks through AGpsSqlHelper. settle advances the main
 * looper in 50 ms steps and sleeps for real so other threads can run. await repeats settle until
 * its condition holds; find and click reach shown views by their text.
 */
package com.zaltator.app.features.agps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.swipe.SwipeAction;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.shirajo.ctfit.R;
import com.zaltator.app.MainActivity;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;
import com.zaltator.app.features.agps.presenters.AgpsRecordsPresenter;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.app.features.agps.models.AGpsUserDefaults;
import com.zaltator.app.features.agps.services.AGpsService;
import com.zaltator.app.features.agps.views.AGpsMapView;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHExerciseItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The GPS sport from the GPS tab of MainActivity, AGpsService fed with a short route by the location manager; its records. */
@RunWith(RobolectricTestRunner.class)
public class AGpsSportTest {
    /**
     * Each row holds latitude, longitude and speed in metres per second. The speeds differ from
     * one row to the next, which feedRoute relies on to see each point reach the screen.
     */
    private static final double[][] ROUTE = {{22.5431, 114.0579, 2.5}, {22.5436, 114.0583, 2.6}, {22.5441, 114.0589, 2.8}, {22.5447, 114.0594, 3.0}};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        System.setProperty("robolectric.bindRealServices", "true");
        UserDefaults.setPrivacyAgreed(true, app);
        UserDefaults.setGuideFirst(false, app);
        // Set before MainActivity is built, so the map views are made with this source.
        AGpsUserDefaults.setMapSource(2, app);
        // Granted up front, so location updates can be requested without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(500);
        click(text("GPS"));
        // 1.5 s of looper time, with the real sleeps inside settle, lets the GPS tab's fragment
        // and map come up before a test touches them.
        settle(1500);
    }

    @After
    public void tearDown() {
        // trackingState is a static field. It is reset here so that a test which fails mid-run
        // does not leave the next one starting in a tracking state.
        AGpsFragment.trackingState = 0;
    }

    /** Start Running, follow the route, keep the tabs on the sport, stop with the long press: short, so asked; saved. */
    @Test
    public void userRunsAShortRouteStopsWithLongPressAndSaves() {
        startRunning();
        feedRoute();

        assertEquals("Running", textOf(R.id.sport_type));
        // ROUTE's four points cover about 236 m across the three steps between them.
        assertEquals("236", textOf(R.id.agps_tv_distance_value));
        assertEquals("m", textOf(R.id.agps_tv_distance_unit));
        // The last point's speed is 3.0 m/s, and 3.0 × 3.6 gives 10.80 km/h.
        assertEquals(10.80, Double.parseDouble(textOf(R.id.agps_tv_speed_value)), 0.001); // 3 m/s as km/h
        Polyline line = ReflectionHelpers.getField(((AGpsMapView) view(R.id.agps_mapView)).getMapViewCompat(), "mPolyline");
        // The polyline holds one point per fed location.
        assertEquals(4, line.getPoints().size());
        Object map = ReflectionHelpers.getField(((AGpsMapView) view(R.id.agps_mapView)).getMapViewCompat(), "mAMap");
        assertEquals(line.getPoints().get(3).latitude, ReflectionHelpers.<LatLng>getField(map, "target").latitude, 0.001); // the map follows (every 2 s)

        click(text("Home"));                                    // the tabs stay on the sport
        settle(200);
        assertTrue(view(R.id.agps_btn_recording).isShown());

        stopWithLongPress();
        // The run lasted only seconds, under the five-minute mark, so stopping it asks whether to
        // save.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertNotNull(find(ask.getWindow().getDecorView(), app.getString(R.string.agps_message_short_tracking)));
        click(find(ask.getWindow().getDecorView(), "Save"));
        settle(1000);

        assertEquals("Running", textOf(R.id.agps_result_tv_title));
        List<AgpsTrack> tracks = new AGpsSqlHelper(app).listAllAGpsTrack();
        assertEquals(1, tracks.size());
        assertEquals("Z", tracks.get(0).series);
        // The stored distance is a double, so it is checked within 1 m of the 236 shown on screen.
        assertEquals(236, tracks.get(0).distance, 1);
        // The state goes back to 0 once the sport has been saved.
        assertEquals(0, AGpsFragment.trackingState);
    }

    /** The watch asks to open (the phone confirms) and stops it while the app is in the background: saved, no question. */
    @Test
    public void watchOpensAndStopsTheSportInTheBackgroundWhichIsSavedWithoutAsking() {
        watch(BHDataManager.NOTIFICATION_GPS_OPEN);
        settle(1500);
        // Taken before the cancel broadcast, so its dismissal can be checked afterwards.
        Dialog confirm = ShadowDialog.getLatestDialog();
        watch(BHDataManager.NOTIFICATION_GPS_CANCEL);                // the watch takes it back
        settle(1500);
        assertFalse(confirm.isShowing());

        watch(BHDataManager.NOTIFICATION_GPS_OPEN);
        settle(1500);
        Dialog ask = ShadowDialog.getLatestDialog();
        click(find(ask.getWindow().getDecorView(), app.getString(R.string.btn_sure)));
        // 2.5 s lets the service start and the fragment reach tracking before the state is read; 1
        // is the value it holds while tracking.
        settle(2500);
        assertEquals(1, AGpsFragment.trackingState);
        feedRoute();

        main.pause().stop();                                   // the phone in the pocket, the app in the background
        // The stop arrives while the activity is stopped, so the result page can only be checked
        // after the restart.
        watch(BHDataManager.NOTIFICATION_GPS_STOP);
        settle(1000);
        main.restart().resume();
        settle(500);
        assertEquals("Running", textOf(R.id.agps_result_tv_title));
        // The track was saved without a dialog even though it lasted only seconds, because the
        // stop came from the watch.
        assertEquals(1, new AGpsSqlHelper(app).listAllAGpsTrack().size());
    }

    /** The save-or-discard rule: stopped before 5 minutes it asks, and Cancel discards; from 5 minutes on it is saved unasked. */
    @Test
    public void shortSportIsDiscardedOnCancelAndAFiveMinuteOneSavedWithoutAsking() {
        AGpsSqlHelper sql = new AGpsSqlHelper(app);
        startRunning();
        stopWithLongPress();
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.btn_cancel)));
        settle(500);
        // The helper returns null, not an empty list, when no track is stored.
        assertNull(sql.listAllAGpsTrack());                                          // none kept
        // Cancel also leaves no result page.
        assertNull(main.get().findViewById(R.id.agps_result_tv_title));

        startRunning();
        // Reaches AGpsService through the GPS navigation's top fragment and its presenter, all
        // private fields, so the running track's start time can be moved back.
        Object fragment = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(main.get(), "mAGpsNavFragment"), "getTopFragment");
        AGpsService service = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "mAGpsPresenterNew"), "mGpsService");
        service.getLocationRecorder().getCurrentTrack().startTime -= 5 * 60_000L;       // five minutes have passed
        Dialog before = ShadowDialog.getLatestDialog();
        stopWithLongPress();
        // Either no new dialog appeared, or the one that did is already closed.
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Running", textOf(R.id.agps_result_tv_title));
        assertEquals(1, sql.listAllAGpsTrack().size());
    }

    /** The list holds this family's tracks; rename, the result's pages and markers, the watch's exercise merged; delete. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)                                      // real decoding: the markers' images
    public void recordsRenamedOpenedWithTheWatchExerciseMergedAndDeleted() {
        // This is half an hour ago, rounded down to the minute, plus 10 s. For example, at
        // 10:45:37 it gives 10:15:10. The watch exercise below uses the same hour and minute, so
        // the two match.
        long start = (System.currentTimeMillis() - 30 * 60_000L) / 60_000L * 60_000L + 10_000L;
        AGpsSqlHelper sql = new AGpsSqlHelper(app);
        // Inserted straight into the database before the history list opens, so the list loads
        // them when it opens.
        sql.insertAGpsTrack(track(start, "Z"));
        sql.insertAGpsTrack(track(start - 86_400_000L, "S"));                 // another watch family's
        click(view(R.id.agps_btn_history));
        settle(1000);
        Object navigation = ReflectionHelpers.getField(main.get(), "mAGpsNavFragment");
        AGpsRecordsFragment records = ReflectionHelpers.callInstanceMethod(navigation, "getTopFragment");
        AgpsRecordsPresenter presenter = ReflectionHelpers.getField(records, "mRecordsPresenter");
        // Only the "Z" track is listed; the "S" track is filtered out.
        assertEquals(1, presenter.recordsCount());

        List<SwipeAction> actions = presenter.getTrailingSwipeActions().getSwipeActions();  // Delete, Edit
        // Runs Edit on the first row of the first section.
        presenter.performSwipeAction(actions.get(1), new NSIndexPath(0, 0));
        settle(500);
        View editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) all(editor).stream().filter(v -> v instanceof EditText).findFirst().get()).setText("Morning run");
        click(find(editor, app.getString(R.string.btn_sure)));
        settle(500);
        assertEquals("Morning run", sql.listAllAGpsTrack().get(0).name);

        presenter.loadTrack(new NSIndexPath(0, 0));                           // a tap on the row
        settle(1500);
        // Loading the row opens the result page, and each of its four tab titles must be shown.
        for (int tab : new int[]{R.string.agps_result_tab_detail, R.string.agps_result_tab_speed, R.string.heartrate_title, R.string.agps_result_tab_track}) {
            assertNotNull(text(app.getString(tab)));
        }
        click(text(app.getString(R.string.agps_result_tab_track)));
        settle(500);
        AGpsMapView trackMap = main.get().findViewById(R.id.agps_result_track_mapView);
        List<Marker> markers = ReflectionHelpers.getField(ReflectionHelpers.getField(trackMap.getMapViewCompat(), "mAMap"), "markers");
        // The track map has two markers, and each icon must decode, which needs the native
        // graphics mode set on this test.
        assertEquals(2, markers.size());
        for (Marker marker : markers) {
            assertNotNull(marker.getIconBitmap());                          // the start and end images decode as bitmaps
        }

        BHExerciseInfo exercise = new BHExerciseInfo();                     // the watch's run, started in the same minute
        exercise.exerciseLength = 1;
        // Setting the length to 1, with the item in slot 0, makes a day with a single exercise.
        BHExerciseItem item = exercise.exerciseItems[0] = new BHExerciseItem();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(start);
        item.year = at.get(Calendar.YEAR);
        // Calendar counts months from 0, while the item counts them from 1.
        item.month = at.get(Calendar.MONTH) + 1;
        item.day = at.get(Calendar.DAY_OF_MONTH);
        item.exerciseStartHour = (byte) at.get(Calendar.HOUR_OF_DAY);
        item.exerciseStartMinute = (byte) at.get(Calendar.MINUTE);
        item.exerciseSteps = 1234;
        item.exerciseMinutes = 2;
        item.exerciseHearts = new int[]{120, 130};
        // The field is set before didSetKVO notifies observers, so anything reading
        // todayExerciseInfo on the notice finds the new exercise.
        BHDataManager.getInstance().todayExerciseInfo = exercise;
        BHDataManager.getInstance().didSetKVO(BHDataManager.VAR_TODAY_EXERCISE, exercise);
        settle(500);
        // The result page opened from the row is still the navigation's top fragment.
        AGpsResultFragment result = ReflectionHelpers.callInstanceMethod(navigation, "getTopFragment");
        AgpsResultData data = ReflectionHelpers.getField(result, "mAgpsResultData");
        // The steps come from the watch's exercise, merged into the open track because its start
        // minute matches.
        assertEquals(1234, data.getTrack().steps);
        // 240 m is 0.24 km, and 10 min is a sixth of an hour, so 0.24 × 6 gives 1.44.
        assertEquals("1.44", data.avgSpeedFormat());                         // km/h: 240 m in 10 min

        click(view(R.id.agps_result_btn_back));
        settle(500);
        // Runs Delete on the same row, which is then confirmed.
        presenter.performSwipeAction(actions.get(0), new NSIndexPath(0, 0));
        settle(500);
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.btn_sure)));
        settle(500);
        assertEquals(0, presenter.recordsCount());
        // Only the "Z" track was deleted.
        assertEquals(1, sql.listAllAGpsTrack().size());                       // the other family's stays
    }

    private void startRunning() {
        // Opens the sport type list; its first item is picked, and 2.5 s lets the service start.
        click(view(R.id.agps_btn_recording));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle(2500);
    }

    private void stopWithLongPress() {
        View button = view(R.id.agps_btn_recording);
        long down = SystemClock.uptimeMillis();
        // Holds the recording button down, then lifts it after the countdown.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Each of the seventy rounds gives 50 ms of looper time and about 52 ms of real sleep,
        // roughly 3.6 s in all, which is past the 3 s countdown.
        for (int i = 0; i < 70; i++) {                          // the 3 s countdown runs on a real Timer
            settle(50);
            sleep(50);
        }
        // The UP event keeps the DOWN event's downTime, so the view reads both as one gesture.
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        settle(200);
    }

    /**
     * Builds a stored track of sport type 7, the same value watch() sends. It is ten minutes long,
     * with one ROUTE point per minute.
     */
    private static AgpsTrack track(long start, String series) {
        AgpsTrack track = new AgpsTrack(7);
        track.startTime = start;
        track.endTime = start + 10 * 60_000L;
        track.series = series;
        for (int i = 0; i < ROUTE.length; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(ROUTE[i][0]);
            location.setLongitude(ROUTE[i][1]);
            location.setSpeed((float) ROUTE[i][2]);
            location.setTime(start + i * 60_000L);
            // The second argument is 0 for the first point and 80 for each point after it; the
            // distance is then set directly to 240.
            track.addPoint(new AgpsTrackPoint(location, i == 0 ? 0 : 80));
        }
        track.distance = 240;
        return track;
    }

    /**
     * Returns a breadth-first list of every view under root. Unlike find, it includes hidden
     * views.
     */
    private static List<View> all(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (v instanceof ViewGroup) for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) all.add(((ViewGroup) v).getChildAt(c));
        }
        return all;
    }

    private void watch(String action) {
        // Sent as a local broadcast carrying sport type 7, the same value as the tracks built by
        // track().
        Intent intent = new Intent(action).putExtra(BHDataManager.EXTRA_GPS_SPORT_TYPE, 7);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    private void feedRoute() {
        LocationManager manager = app.getSystemService(LocationManager.class);
        // Waits for more than one location listener, because the map registers one too and
        // AGpsService registers its own from another thread.
        await(() -> shadowOf(manager).getLocationUpdateListeners().size() > 1);   // the map follows; AGpsService listens on its own thread
        for (double[] p : ROUTE) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(p[0]);
            location.setLongitude(p[1]);
            location.setSpeed((float) p[2]);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            // Both timestamps come from the current clocks, so each location carries the present
            // time.
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // The shown speed is read before the location goes in. Waiting for it to change shows
            // that the point reached the screen, which works only because consecutive speeds
            // differ.
            String before = textOf(R.id.agps_tv_speed_value);
            shadowOf(manager).simulateLocation(location);
            await(() -> !before.equals(textOf(R.id.agps_tv_speed_value)));
            settle(1000);
        }
    }

    private void settle(long millis) {
        // Simulated time moves in 50 ms steps. For the first 3 s, each step also sleeps 2 ms of
        // real time so the service's and the Timer's threads can run; beyond that, steps only
        // advance the looper.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (t < 3000) sleep(2);
        }
        // Runs whatever became due during the last step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void await(BooleanSupplier condition) {
        // Sets a 10 s deadline on the real clock; each round then advances the looper by 50 ms.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            settle(50);
        }
    }

    private View view(int id) {
        return main.get().findViewById(id);
    }

    private String textOf(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private View text(String text) {
        return find(main.get().getWindow().getDecorView(), text);
    }

    private static View find(View root, String text) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            // Returns the first shown TextView whose text equals the string, in breadth-first
            // order, or null when there is none.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
            if (v instanceof ViewGroup) for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) all.add(((ViewGroup) v).getChildAt(c));
        }
        return null;
    }

    private static void click(View view) {
        View v = view;
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }
}
