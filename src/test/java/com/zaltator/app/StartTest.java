/*
 * Runs SplashActivity as the launcher would and follows the intent it starts. The first test
 * declines privacy consent, then accepts it through the dialog's JavaScript bridge, opens
 * MainActivity and leaves it with two back presses, then starts again to see that no dialog
 * appears. The second test forces the AppUtils.isSwatch flag and expects MainActivity2 with a
 * HomeFragment root. Each test binds BHUartService first; afterwards it drops the link receivers
 * and resets the static flag, so nothing carries into the next test.
 */
package com.zaltator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.zaltator.app.fragments.HomeFragment;
import com.zaltator.app.main.PrivacyDialogNew;
import com.zaltator.app.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.ralnovan.assistant.fragment.NavigationFragment;

/** The start as the launcher runs it: privacy consent once, then the main screen the app chose. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** bindService reaches the app's BLE service, as on the phone */
    @Before
    public void bindsTheWatchService() {
        Application app = RuntimeEnvironment.getApplication();
        AppProcess.bindWatchService(app);
    }

    /** the presenter's link receivers go, as when the app goes (none is left for the next test) */
    @After
    public void endsTheLink() {
        AppProcess.endLink();
        // isSwatch is static and theSwatchHomeIsTheCircleMenu sets it to true, so it is reset here
        // for the tests that follow.
        AppUtils.isSwatch = false;
    }

    private ActivityController<SplashActivity> launch() {
        // setup takes the activity through create, start and resume. By the time it returns, the
        // consent dialog or the start of the next screen has already happened.
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    private Intent nextStarted() {
        // Pops the oldest started intent not yet read, or returns null when there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void consentIsAskedOnceThenTheTabsOpenAndBackTwiceLeaves() {
        // declined: the app ends and asks again next time
        SplashActivity splash = launch().get();
        PrivacyDialogNew dialog = (PrivacyDialogNew) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog keeps its button in a private field, which is read by reflection.
        Button submit = (Button) ReflectionHelpers.getField(dialog, "mSubmitBtn");
        // Submitting without the page's checkbox accepted counts as declining.
        submit.performClick();
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());

        // accepted on the page, then submitted: MainActivity with its four tabs
        splash = launch().get();
        dialog = (PrivacyDialogNew) ShadowDialog.getLatestDialog();
        WebView page = ReflectionHelpers.getField(dialog, "mWebView");
        // The page talks to the dialog through the interface registered under the name "Android".
        // Calling setAcceptChecked(true) acts as ticking the page's checkbox would.
        Object js = shadowOf(page).getJavascriptInterface("Android");
        ReflectionHelpers.callInstanceMethod(js, "setAcceptChecked", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        submit = ReflectionHelpers.getField(dialog, "mSubmitBtn");
        submit.performClick();
        assertTrue(splash.isFinishing());
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // Built from the very intent the splash started, so MainActivity gets its extras.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        app.ralnovan.assistant.fragment.TabViewController tabs = ReflectionHelpers.getField(activity, "mTabViewController");
        assertEquals(4, tabs.mTabBar.getChildCount());
        activity.onBackPressed();
        assertFalse(activity.isFinishing()); // first press: to the background
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // next start: no consent, straight on
        int dialogs = ShadowDialog.getShownDialogs().size();
        splash = launch().get();
        // An unchanged count of shown dialogs proves the consent dialog was not shown again, since
        // the accepted submit was remembered.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theSwatchHomeIsTheCircleMenu() {
        // Agreed beforehand, so the splash skips the dialog and starts the next screen at once.
        UserDefaults.setPrivacyAgreed(true, app);
        AppUtils.isSwatch = true;
        launch();
        Intent main = nextStarted();
        assertEquals(MainActivity2.class.getName(), main.getComponent().getClassName());
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, main).setup().get();
        // One second of main looper time lets queued and delayed main-thread work run before the
        // navigation fragment is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NavigationFragment root = (NavigationFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment();
        assertTrue(root.getRootFragment() instanceof HomeFragment);
        assertTrue(activity.findViewById(com.shirajo.ctfit.R.id.main_framelayout_root).isShown());
    }
}
