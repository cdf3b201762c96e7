package com.zaltator.protocol.googlefit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.fitness.Fitness;
import com.zaltator.app.MainActivity;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.settings.AppSettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import gms.GoogleSignInService;

/** J26: Google Fit is switched on by signing in with Fit's scopes; only then are points handed to Fit. */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitSignInTest {

    private org.robolectric.android.controller.ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy(); // its presenter lets the link go for the tests that follow
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void signingInFromAppSettingsGrantsFitAndOnlyThenAreStepsAndSleepUploaded() throws Exception {
        GoogleSignInService.install();
        Fitness.clearStoredData();
        UserDefaults.setSettingPower(false, RuntimeEnvironment.getApplication());
        // MainActivity binds the app's real link service, as StartApp has it
        System.setProperty("robolectric.bindRealServices", "true");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        AppSettingsFragment settings = new AppSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();

        long dayStart = System.currentTimeMillis() - 2 * 24 * 3600_000L;
        int[] steps = new int[24];
        steps[8] = 1200;
        steps[9] = 300;
        GoogleFitSync fit = GoogleFitSync.getInstance();
        fit.insertStepData(steps, dayStart);
        assertFalse(fit.hasOAuthPermission());
        assertTrue(Fitness.getStoredData().isEmpty());

        settings.connectGoogle();
        // the sign-in, then the Fit permissions that MainActivity asks for with the same request code
        ShadowActivity.IntentForResult request;
        int rounds = 0;
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            ActivityController<SignInHubActivity> hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup();
            GoogleSignInService.answer(hub.get(), shadowOf(hub.get()).getNextStartedActivityForResult().intent);
            for (int i = 0; i < 100 && !hub.get().isFinishing(); i++) { // the hub's loader ends on a background thread
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(hub.get().isFinishing());
            Intent result = shadowOf(hub.get()).getResultIntent();
            shadowOf(activity).receiveResult(request.intent, shadowOf(hub.get()).getResultCode(), result);
            rounds++;
        }
        assertEquals(2, rounds);
        assertTrue(fit.hasOAuthPermission());
        assertTrue(com.zaltator.protocol.UserDefaults.isGoogleFit(activity));

        fit.insertStepData(steps, dayStart);
        fit.insertSleepSessionData(dayStart + 3600_000L, dayStart + 8 * 3600_000L);
        assertEquals("[com.google.step_count.delta " + (dayStart + 8 * 3600_000L) + "-" + (dayStart + 9 * 3600_000L) + " = 1200.0, "
                + "com.google.step_count.delta " + (dayStart + 9 * 3600_000L) + "-" + (dayStart + 10 * 3600_000L) + " = 300.0, "
                + "sleep " + (dayStart + 3600_000L) + "-" + (dayStart + 8 * 3600_000L) + " = 0.0]", Fitness.getStoredData().toString());
        fit.deleteStepData(dayStart, dayStart + 24 * 3600_000L);
        assertEquals(1, Fitness.getStoredData().size());
    }
}
