/*
 * Tests the notification filter from the settings tab end to end. Two packages are installed into
 * Robolectric's package manager, the app list is loaded through BHDataManager, and a
 * MessageInfoFragment is pushed onto the NavigationFragment of a shell activity. There its first
 * switch is clicked and the screen is popped, and the test checks that LitePal keeps the chosen
 * package switched on. Then AncsService receives one notification from each package, and only
 * broadcasts with its notify action are counted. Each test must call settingsTab, because close()
 * ends the lifecycle of the controller that it stores.
 */
package com.zaltator.app.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import app.ralnovan.ancs.AncsService;
import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.fragment.TabNavigationTest;

import com.zaltator.app.fragments.settings.device.MessageInfoFragment;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.NoticePersonalInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Screens of the settings tab, pushed on its navigation stack as its rows do, and left as the back key does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Set by settingsTab and used by close(), so it is null until a test opens the tab.
     */
    private org.robolectric.android.controller.ActivityController<TabNavigationTest.ShellActivity> activity;

    /** a tab's navigation stack, as the settings tab of MainActivity holds it */
    private NavigationFragment settingsTab() {
        activity = Robolectric.buildActivity(TabNavigationTest.ShellActivity.class).setup();
        // Runs the tasks that setup posted to the paused main looper before the fragment list is
        // read.
        idle();
        // Only the manager's top-level fragments are searched, and the first NavigationFragment
        // among them is returned.
        for (Fragment f : activity.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof NavigationFragment) return (NavigationFragment) f;
        }
        throw new AssertionError("no tab");
    }

    @After
    public void close() {
        activity.pause().stop().destroy();
    }

    /**
     * Moves Robolectric's main looper clock one second ahead, running every task due in that time,
     * delayed ones included.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /**
     * Depth-first with the root before its children, taken in index order, so the list follows
     * layout order; views that are not shown are not filtered out.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** The installed apps are listed, the one switched on is kept, and only its notifications are handed on. */
    @Test
    public void notificationFilterForwardsOnlyTheChosenApps() {
        // The labels are the text after the first 12 characters, "com.example.", so the rows read
        // "chat" and "mail".
        for (String pkg : new String[]{"com.example.chat", "com.example.mail"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = pkg.substring(12);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // as the first sync does
        ReflectionHelpers.callInstanceMethod(BHDataManager.getInstance(), "getAppList",
                ReflectionHelpers.ClassParameter.from(String.class, "CTFit"));
        NavigationFragment tab = settingsTab();
        MessageInfoFragment filter = new MessageInfoFragment();
        tab.pushFragment(filter, false);
        idle();
        // One switch is expected per installed package, so other switches on the screen would
        // change this count.
        List<Switch> switches = views(filter.getView(), Switch.class);
        assertEquals(2, switches.size());
        switches.get(0).performClick(); // chat
        // Leaving the screen is the step whose effect is checked next, so the store is read only
        // after the pop and an idle.
        tab.popFragment(false);
        idle();
        // LitePal takes the query arguments as strings, so the state is matched as "1".
        assertEquals(1, LitePal.where("packagename = ? and state = ?", "com.example.chat", "1").find(NoticePersonalInfo.class).size());

        // the listener hands on the chosen app's notification (to BHUartService, which writes it to the watch), not the other's
        AncsService listener = Robolectric.buildService(AncsService.class).create().get();
        // Mail is posted first and chat second, so a single broadcast can only pass if the
        // unchosen package is dropped.
        for (String pkg : new String[]{"com.example.mail", "com.example.chat"}) {
            Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                    .setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle("Tom").setContentText(pkg).setShowWhen(true).build();
            // Arguments in order: package, op package, id 1, no tag, uid 10123, initial pid 0, the
            // notification, the user, no override group key, post time 0.
            listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, n, Process.myUserHandle(), null, 0));
        }
        // The broadcasts are copied into a new list so that removeIf works on a list the test
        // owns.
        List<Intent> sent = new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
        sent.removeIf(i -> !AncsService.ACTION_NOTIFY_MESSAGE.equals(i.getAction()));
        assertEquals(1, sent.size());
        // The package name was set as the content text, so the expected extra is the title, a
        // colon, then that text.
        assertEquals("Tom:com.example.chat", sent.get(0).getStringExtra(AncsService.EXTRA_NOTIFICATION_TEXT));
    }
}
