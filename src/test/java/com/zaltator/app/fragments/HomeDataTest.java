/*
 * Robolectric tests that start MainActivity with a BHWatch bound through the UART service, wait
 * for the first sync, then compare what the home tab and its detail screens show with values
 * computed from the watch's own day data. Setup resets the process, binds the service, marks
 * privacy agreed and the guide seen, starts the activity, then connects once the binder holds its
 * service. Teardown disconnects and releases the managers and the service so each test starts
 * afresh. The helpers advance the paused main looper and poll conditions against a wall-clock
 * limit, because answers from the watch arrive off the main looper.
 */
package com.zaltator.app.fragments;

import com.zaltator.app.AppProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shirajo.ctfit.R;
import com.zaltator.app.MainActivity;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.heartrate.DetectionFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import android.os.LocaleList;
import androidx.fragment.app.Fragment;
import app.ralnovan.assistant.fragment.NavigationFragment;
import java.util.Locale;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.BHUartService;
import com.zaltator.protocol.data.BHTotalSportInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bh.BHWatch;

/** The home tab and the detail screens it opens, with the BH stand-in watch bound and synced. */
@RunWith(RobolectricTestRunner.class)
public class HomeDataTest {
    /**
     * The watch and the binder's connect call use this same address, so the connection reaches
     * this watch.
     */
    private static final String MAC = "C4:7B:2A:10:05:E8";
    private final Application app = RuntimeEnvironment.getApplication();
    private BHWatch watch;
    private ServiceController<BHUartService> service;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        AppProcess.fresh(app);
        watch = new BHWatch(MAC);
        service = AppProcess.bindWatchService(app);
        UserDefaults.setPrivacyAgreed(true, app);
        UserDefaults.setGuideFirst(false, app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Binding completes later on the looper, so the binder's private service field is polled
        // by reflection; connecting is left until it is set.
        await(() -> ReflectionHelpers.getField(BHUartBinder.getInstance(), "mUartService") != null);
        BHUartBinder.getInstance().connect(MAC); // as the search page does
        await(() -> AppProcess.synced(app));
        // After the sync, a further second of looper time lets the posted screen updates run
        // before any test reads the views.
        idle(1000);
    }

    /** the link ends, as when the app goes (no BLE thread is left for the next test) */
    @After
    public void tearDown() {
        // The link is dropped first, then the managers' activity-linked state, then the service
        // itself.
        BHUartBinder.getInstance().disconnect();
        BHDataManager.getInstance().onMainActivityDestroy();
        BHUartBinder.getInstance().onMainActivityDestroy(app);
        service.destroy();
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock, running every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each round runs 50 ms of looper time, then sleeps 5 ms of real time so other threads can
     * progress. After 30 s of wall clock it fails and lists the screen's texts.
     */
    private void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + texts());
            idle(50);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private int watchSteps(LocalDate date) {
        BHTotalSportInfo total = new BHTotalSportInfo();
        // The expected step count comes from encoding the watch's day as its total-sport bytes and
        // parsing them with the app's own parser. The test therefore compares against what the app
        // decodes.
        total.parseWithBytes(BHWatch.total(watch.days.get(date)));
        return total.todaySteps;
    }

    /** the shown texts of the screen, in order */
    private List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(main.get().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view is skipped together with all its children. Texts come in depth-first
        // layout order, which the sleep test relies on to find a title just before its value.
        if (!view.isShown()) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private String shown(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    /** the home row holding that view, tapped */
    private void openRow(int id) {
        // The scroll brings the lower rows of the home table onto the screen before the view is
        // looked up.
        main.get().findViewById(R.id.sports_tableView).scrollBy(0, 600);
        idle(100);
        // Parents are climbed up to the table cell, because the cell, not the inner text view,
        // answers the tap.
        View v = main.get().findViewById(id);
        while (!(v instanceof app.ralnovan.assistant.uitableview.UITableViewCell)) v = (View) v.getParent();
        v.performClick();
        idle(1500);
    }

    private void showTab(int radioButton) {
        View button = null;
        // Several views may carry the same id. Only a shown one is taken, the last in tree order
        // if more than one is shown.
        for (View v : all(main.get().getWindow().getDecorView())) if (v.getId() == radioButton && v.isShown()) button = v;
        button.performClick();
        idle(1000);
    }

    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        // Unlike collect, this keeps hidden views too. The caller filters for visibility itself.
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    @Test
    public void homeShowsTheSyncedDayAndAPickedDay() {
        LocalDate today = LocalDate.now();
        assertEquals(String.valueOf(watchSteps(today)), shown(R.id.tableviewcell_sportbrief_textview_steps));
        // Imperial units are switched on before the previous day is picked, so the redraw for that
        // day must show miles.
        BHDataManager.getInstance().userInfoExtension.setImperialEnabled(true);
        main.get().findViewById(R.id.view_ui_selectdatebar_leftArrowImageView).performClick();
        // Loading the picked day is asynchronous, so the test waits for its step count rather than
        // reading it at once.
        await(() -> shown(R.id.tableviewcell_sportbrief_textview_steps).equals(String.valueOf(watchSteps(today.minusDays(1)))));
        assertEquals(today.minusDays(1).toString(), shown(R.id.view_ui_selectdatebar_dateTextView));
        assertEquals(main.get().getString(R.string.unit_mile), shown(R.id.tableviewcell_sportbrief_textview_distance_unit));
    }

    @Test
    public void sportWeekTotalsTheSyncedDays() {
        LocalDate today = LocalDate.now();
        int steps = 0;
        // The week starts on Sunday. On a Wednesday this sums Sunday through Wednesday, and days
        // the watch holds no data for add nothing.
        for (LocalDate d = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)); !d.isAfter(today); d = d.plusDays(1)) {
            if (watch.days.containsKey(d)) steps += watchSteps(d);
        }
        openRow(R.id.tableviewcell_sportbrief_textview_steps);
        showTab(R.id.sliceView_radioButton_week);
        String total = steps + " " + main.get().getString(R.string.unit_steps);
        await(() -> texts().contains(total));
    }

    @Test
    public void sleepWeekTotalsTheSyncedNights() {
        LocalDate today = LocalDate.now();
        int minutes = 0;
        for (LocalDate d = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)); !d.isAfter(today); d = d.plusDays(1)) {
            if (!watch.days.containsKey(d)) continue;
            // Each nonzero entry of a night's sleep array counts as one minute.
            for (int stage : watch.days.get(d).sleep) if (stage != 0) minutes++;
        }
        openRow(R.id.tableviewcell_sleep_textview_hour);
        showTab(R.id.sliceView_radioButton_week);
        // The total is shown in hours with one decimal: 450 minutes gives "7.5" followed by the
        // hours unit.
        String total = String.format("%.1f %s", minutes / 60f, main.get().getString(R.string.unit_hours));
        await(() -> texts().contains(total));
        List<String> texts = texts();
        assertEquals(main.get().getString(R.string.sleep_total), texts.get(texts.indexOf(total) - 1)); // under its title
    }

    @Test
    public void heartRateDayShowsHighestAndAverage() {
        int[] heart = watch.days.get(LocalDate.now()).heart;
        int highest = 0, at = 0, sum = 0;
        for (int i = 0; i < heart.length; i++) {
            // A strict greater-than keeps the first index of equal highs. Index slots are ten
            // minutes each, six to an hour, so index 75 reads 12:30 (75 / 6 = 12, 75 % 6 × 10 =
            // 30).
            if (heart[i] > highest) { highest = heart[i]; at = i; }
            sum += heart[i];
        }
        openRow(R.id.tableviewcell_sportitem_textview_unit);
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains(String.format("Highest: %d (%02d:%02d)", highest, at / 6, at % 6 * 10)));
        // The average is integer division, so a fractional mean is truncated.
        assertTrue(texts.toString(), texts.contains("Average: " + sum / heart.length));
    }

    @Test
    public void measurementsOnTheWatchAreShownAndCharted() {
        // the screen's button is hidden in this flavour: pushed as the heart-rate page does
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // The detection page is pushed onto the navigation stack whose root is the home's
            // sports fragment.
            if (f instanceof NavigationFragment && ((NavigationFragment) f).getRootFragment() instanceof BHSportsFragment) {
                ((NavigationFragment) f).pushFragment(new DetectionFragment(), false);
            }
        }
        idle(1000);
        // Each detect button is tapped, and looper time is let run, before the watch sends its
        // measurement.
        main.get().findViewById(R.id.button_detection_heart).performClick();
        idle(200);
        watch.measure(1, 72, 98);
        idle(1000);
        main.get().findViewById(R.id.button_detection_blood).performClick();
        idle(200);
        watch.measure(2, 121, 79);
        // The test waits on the last measurement sent. By then the earlier heart rate must already
        // be on screen and in its chart.
        await(() -> shown(R.id.detection_blood_pressure).contains("121/79mmHg"));
        assertTrue(shown(R.id.detection_heartrate_pressure), shown(R.id.detection_heartrate_pressure).contains(":72bpm"));
        LineChart heartChart = main.get().findViewById(R.id.heartRateFragment_lineChart);
        LineChart bloodChart = main.get().findViewById(R.id.bloodDetectionFragment_lineChart);
        DataSet<?> heartSet = (DataSet<?>) heartChart.getData().getDataSetByIndex(0);
        // The newest point of the heart chart's first data set must be the 72 sent.
        assertEquals(72, heartSet.getEntryForIndex(heartSet.getEntryCount() - 1).getY(), 0);
        assertEquals(2, bloodChart.getData().getDataSetCount());
    }

    @Test
    public void phoneLanguageChangeIsSentToTheWatch() {
        // Only the high four bits of the watch's first user byte are compared; the low bits are
        // ignored.
        assertEquals(0x00, watch.user[0] & 0xF0); // English
        LocaleList.setDefault(new LocaleList(Locale.FRENCH));
        // Delivering the configuration change to the Application makes the app send the new
        // language, which the watch's byte is then polled for.
        app.onConfigurationChanged(app.getResources().getConfiguration());
        await(() -> (watch.user[0] & 0xF0) == 0x70); // BHLanguage.FRENCH
    }
}
