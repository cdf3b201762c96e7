/*
 * Drives the app end to end under Robolectric. A fresh process with a bound watch service opens
 * MainActivity, adds the settings fragment and clicks the Google Fit row, which leads to two
 * activity-for-result rounds; the first round is cancelled once before it is answered. With Fit
 * on, connecting the watch runs a sync whose points must reach the Fitness store in five data
 * types, each 08:00 distance being steps times 0.7. Switched off, new reads of steps and heart
 * rate must upload nothing. idle and await step the main looper in 50 ms slices while real time
 * passes, so background work can finish.
 */
package com.zaltator.protocol.googlefit;

import com.zaltator.app.AppProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.fitness.Fitness;
import com.zaltator.app.MainActivity;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.settings.AppSettingsFragment;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.BHUartService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import bh.BHWatch;
import gms.GoogleSignInService;

/** Google Fit switched on in app settings (signing in with Fit's scopes); the watch's sync is then uploaded; off, nothing. */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitSignInTest {
    private static final String MAC = "C4:7B:2A:10:05:E8";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so that tearDown can destroy the service this test bound.
     */
    private ServiceController<BHUartService> service;
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        // The binder and data manager are reached through getInstance and are shared, so the
        // connection and their activity hooks are reset before the service is destroyed.
        BHUartBinder.getInstance().disconnect();
        BHDataManager.getInstance().onMainActivityDestroy();
        BHUartBinder.getInstance().onMainActivityDestroy(app);
        if (service != null) service.destroy();
    }

    @Test
    public void switchedOnTheWatchSyncIsUploadedToFitAndSwitchedOffNothing() throws Exception {
        // The sign-in service is installed and the Fit store emptied before the app starts, so
        // only points from this test are counted.
        GoogleSignInService.install();
        Fitness.clearStoredData();
        AppProcess.fresh(app);
        new BHWatch(MAC);
        service = AppProcess.bindWatchService(app);
        UserDefaults.setPrivacyAgreed(true, app);
        UserDefaults.setGuideFirst(false, app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        AppSettingsFragment settings = new AppSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        // Lets the fragment's view and posted work run for 200 ms of looper time before the row is
        // searched.
        idle(200);
        GoogleFitSync fit = GoogleFitSync.getInstance();
        // Starts without permission, so the later true value can only come from the sign-in
        // rounds.
        assertFalse(fit.hasOAuthPermission());

        googleFitRow(settings.getView()).performClick();          // the switch: the sign-in, then Fit's permissions
        ShadowActivity.IntentForResult request;
        int rounds = 0;
        // Each pass answers one activity started for result; the loop ends when the activity
        // starts no more.
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (rounds == 0) {                                     // backed out of the sign-in first: nothing changes
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
                assertFalse(com.zaltator.protocol.UserDefaults.isGoogleFit(activity));
            }
            // The request intent is replayed into a real SignInHubActivity, so its own flow builds
            // the result that the main activity receives.
            ActivityController<SignInHubActivity> hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup();
            GoogleSignInService.answer(hub.get(), shadowOf(hub.get()).getNextStartedActivityForResult().intent);
            await(() -> hub.get().isFinishing());                  // the hub's loader ends on a background thread
            Intent result = shadowOf(hub.get()).getResultIntent();
            // The hub's result code and intent are handed back to the main activity under the
            // request it came from.
            shadowOf(activity).receiveResult(request.intent, shadowOf(hub.get()).getResultCode(), result);
            rounds++;
        }
        // Fails if the switch asked for more or fewer than two results.
        assertEquals(2, rounds);
        assertTrue(fit.hasOAuthPermission());
        assertTrue(com.zaltator.protocol.UserDefaults.isGoogleFit(activity));

        // connect is called only once the binder holds its service; the private field is read by
        // reflection.
        await(() -> ReflectionHelpers.getField(BHUartBinder.getInstance(), "mUartService") != null);
        BHUartBinder.getInstance().connect(MAC);                    // bound as the search page does; the sync follows
        await(() -> AppProcess.synced(app));
        Set<String> kinds = new TreeSet<>();
        // kinds keeps growing across polls, because the points may arrive over several uploads,
        // until five distinct types have been seen.
        await(() -> {
            for (Fitness.DataPoint p : Fitness.getStoredData()) kinds.add(p.dataType);
            return kinds.size() == 5;
        });
        // TreeSet sorts the type names, so the string compared does not depend on the order of
        // uploads.
        assertEquals("[com.google.calories.expended, com.google.distance.delta, com.google.heart_rate.bpm, com.google.step_count.delta, sleep]",
                kinds.toString());
        idle(1000);                                                   // the last uploads of the sync end
        int walks = 0;                                                // 08:00's walk: steps × the 70 cm stride, in metres
        // Pairs every distance point with the step point that has the same start time in the 08:00
        // hour; for example, 1000 steps must give 700 m, within 0.01.
        for (Fitness.DataPoint d : Fitness.getStoredData()) {
            for (Fitness.DataPoint s : Fitness.getStoredData()) {
                if (d.dataType.endsWith("distance.delta") && s.dataType.endsWith("step_count.delta") && s.startTime == d.startTime
                        && Instant.ofEpochMilli(s.startTime).atZone(ZoneId.systemDefault()).getHour() == 8) {
                    assertEquals(s.value * 0.7f, d.value, 0.01f);
                    walks++;
                }
            }
        }
        // At least one pair must match, so the check cannot pass on a store with no such points.
        assertTrue(walks > 0);

        googleFitRow(settings.getView()).performClick();          // off
        assertFalse(com.zaltator.protocol.UserDefaults.isGoogleFit(activity));
        // The store is emptied after switching off, so any point found later could only come from
        // the reads below.
        Fitness.clearStoredData();
        BHDataManager.getInstance().readTodayStepsInfo();             // as the day page reads the watch
        BHDataManager.getInstance().readTodayHeartRateInfo();
        idle(1500);
        assertTrue(Fitness.getStoredData().isEmpty());
    }

    /**
     * Depth-first search for the TextView whose text is exactly "Google Fit". It then climbs to
     * the nearest clickable view, which is the label itself if the label is clickable. It returns
     * null when no such text exists in the tree.
     */
    private static View googleFitRow(View root) {
        if (root instanceof TextView && "Google Fit".contentEquals(((TextView) root).getText())) {
            View v = root;
            while (!v.isClickable()) v = (View) v.getParent();
            return v;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = googleFitRow(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Advances the main looper in 50 ms steps and sleeps 5 ms of real time between steps so that
     * background threads get to run. For example, 200 gives four steps; 60 gives two, so the time
     * is rounded up to a multiple of 50.
     */
    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Checks the condition before any idling, so a condition that is already true returns at once.
     * Otherwise it idles 50 ms between checks and fails after 30 s of wall-clock time.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(50);
        }
    }
}
