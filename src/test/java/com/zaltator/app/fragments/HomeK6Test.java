/*
 * Starts the app with a simulated K6 watch and connects it through S_DataManager the way the
 * search page does for a K6 name. A single test then walks the home's totals, the heart-rate and
 * sleep detail screens and the sleep week view, waiting on each screen for expected text. Finally
 * it changes the phone's language and checks the setting the watch received. Static flags in
 * S_Tools are set during the test and restored in tearDown so later tests start from the usual
 * state.
 */
package com.zaltator.app.fragments;

import com.zaltator.app.AppProcess;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.LocaleList;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.shirajo.ctfit.R;
import com.zaltator.app.MainActivity;
import com.zaltator.app.UserDefaults;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ce.com.cenewbluesdk.uitl.BleSystemUtils;
import k6.K6Watch;

/** The home tab and the screens it opens with the K6 stand-in watch, bound as the search page binds a K6 name. */
@RunWith(RobolectricTestRunner.class)
public class HomeK6Test {
    /**
     * The address the simulated K6 watch answers to; the manager connects to this same address.
     */
    private static final String MAC = "D3:4A:55:0A:7B:1C";

    @After
    public void tearDown() {
        S_DataManager.getInstance().disConnect();
        AppProcess.endLink();
        // is_S_OR_Z is static and was overwritten during the test, so it is put back to true for
        // later tests.
        S_Tools.is_S_OR_Z = true;
    }

    @Test
    public void homeAndDetailsShowTheK6WatchsDay() {
        Application app = RuntimeEnvironment.getApplication();
        // startTime is static, so it is reset before the process state is made fresh.
        S_Tools.startTime = 0;
        AppProcess.fresh(app);
        K6Watch watch = new K6Watch(MAC);
        AppProcess.bindWatchService(app);
        UserDefaults.setPrivacyAgreed(true, app);
        UserDefaults.setGuideFirst(false, app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // SearchFragment with a K6 name
        S_DataManager manager = S_DataManager.getInstance();
        // This mirrors the search page: any earlier link is dropped, then the identifier is set.
        // The static flag is copied from the manager before connectDev, so code that reads S_Tools
        // sees the K6 mode.
        manager.disConnect();
        manager.updateIdentifier(1);
        S_Tools.is_S_OR_Z = manager.isS_OR_Z();
        manager.connectDev(MAC);

        // The home shows this text only once the watch's day has been synced.
        await(main, "5200");
        openRow(main, R.id.tableviewcell_sportitem_textview_unit); // heart rate
        await(main, "Highest: 92 (08:00)");
        main.onBackPressed();
        // Back on the home screen the day is read again, so the heart-rate value reappears.
        await(main, "92"); // the home reads the day again
        openRow(main, R.id.tableviewcell_sleep_textview_hour);
        await(main, "Total sleep 8 h 30 min");
        for (View v : all(main.getWindow().getDecorView())) {
            // Every shown week button is clicked; the loop does not stop at the first.
            if (v.getId() == R.id.sliceView_radioButton_week && v.isShown()) v.performClick();
        }
        // DayOfWeek runs Monday=1 to Sunday=7; % 7 makes Sunday 0, so +1 counts the days since
        // Sunday, inclusive. Tuesday gives 3, Saturday gives 7, and the result is capped at 3, the
        // days the watch holds. With 3 days the expected total is 25.5.
        int days = Math.min(3, LocalDate.now().getDayOfWeek().getValue() % 7 + 1); // the watch's days in this week (from Sunday)
        // Locale.US keeps the decimal point a dot in the expected text.
        await(main, String.format(Locale.US, "%.1f %s", 8.5 * days, main.getString(R.string.unit_hours)));

        // the phone's language changes, the K6 watch is told
        LocaleList.setDefault(new LocaleList(Locale.FRENCH));
        app.onConfigurationChanged(app.getResources().getConfiguration());
        // idle runs the tasks already posted, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
        // The watch stores each setting by key; the language entry must be the single byte for
        // French.
        assertArrayEquals(new byte[]{(byte) BleSystemUtils.LAN_FRENCH}, watch.settings.get(0x67));
    }

    private static void openRow(MainActivity main, int id) {
        main.findViewById(R.id.sports_tableView).scrollBy(0, 600);
        shadowOf(Looper.getMainLooper()).idle();
        View v = main.findViewById(id);
        while (!(v instanceof UITableViewCell)) v = (View) v.getParent();
        // No idle follows the click; callers wait with await, which advances the looper itself.
        v.performClick();
    }

    /** waits, in real time too (the screens query on background threads), until the screen shows that text */
    private static void await(MainActivity main, String text) {
        long end = System.currentTimeMillis() + 30_000;
        // Each round gives 50 ms of looper time and a 20 ms real sleep; after 30 s the assertion
        // fails and lists the texts found.
        while (!texts(main.getWindow().getDecorView()).contains(text)) {
            assertTrue(text + " not in " + texts(main.getWindow().getDecorView()), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // isShown also checks the ancestors, so texts on hidden screens are left out.
        for (View v : all(root)) if (v.isShown() && v instanceof TextView) out.add(((TextView) v).getText().toString());
        return out;
    }
}
