/*
 * Robolectric tests that run a real two-tab activity and check the navigation stack, the appear
 * and disappear callbacks, and result delivery. Screen is an instrumented fragment that counts its
 * callbacks, and ShellActivity builds one NavigationFragment per tab. Each step that starts
 * fragment work is followed by settle(), which runs the queued main-looper work before the
 * assertions.
 */
package app.ralnovan.assistant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.ralnovan.assistant.tabbar.TabBarItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The tabbed shell as MainActivity builds it: a NavigationFragment per tab, screens pushed and popped in it. */
@RunWith(RobolectricTestRunner.class)
public class TabNavigationTest {

    /**
     * Counters go up once per callback, so the tests can check exactly how often a screen was
     * shown or hidden.
     */
    public static class Screen extends ASFragment {
        boolean withBar;
        int appeared, disappeared;
        int consumeBackPresses;
        int resultRequestCode = -1, resultCode = -1;
        Bundle resultData;

        @Override
        protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return new FrameLayout(requireContext());
        }

        @Override
        protected boolean shouldCreateNavigationBar() {
            // Screens that set withBar get a navigation bar from the base class; the first test
            // needs one for its back button.
            return withBar;
        }

        @Override
        protected void onViewAppeared() {
            appeared++;
        }

        @Override
        protected void onViewDisappeared() {
            disappeared++;
        }

        @Override
        public boolean onBackPressed() {
            // Post-decrement: with 1, the first press sees 1 > 0 and is kept, and the next sees 0
            // and is not.
            return consumeBackPresses-- > 0;
        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
            resultRequestCode = requestCode;
            this.resultCode = resultCode;
            resultData = data;
        }
    }

    public static class ShellActivity extends TabActivity {
        final Screen home = new Screen();
        final Screen settings = new Screen();
        /**
         * Kept so tests can reach the home tab's stack directly.
         */
        NavigationFragment homeNav;

        @Override
        protected void onCreateTabs(TabViewController tabViewController) {
            homeNav = NavigationFragment.wrapWithRootFragment(home);
            tabViewController.addTab(new TabBarItem(0, "home"), homeNav);
            tabViewController.addTab(new TabBarItem(0, "settings"), NavigationFragment.wrapWithRootFragment(settings));
        }
    }

    private ActivityController<ShellActivity> controller;
    private ShellActivity activity;

    private static void settle() {
        // Advances the paused main looper by one second, running posted and delayed tasks, such as
        // fragment transactions, due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, resume and visible, so the tabs exist
        // on return.
        controller = Robolectric.buildActivity(ShellActivity.class).setup();
        activity = controller.get();
        settle();
    }

    @Test
    public void pushForResultThenBackButtonPopsAndHandsTheResultBack() {
        NavigationFragment nav = activity.homeNav;
        assertSame(activity.home, nav.getTopFragment());
        assertEquals(1, activity.home.appeared);
        assertEquals(0, activity.settings.appeared);   // the page not shown

        Screen editor = new Screen();
        editor.withBar = true;
        // Request code 7 is what home must get back in onFragmentResult after the pop.
        activity.home.presentFragmentForResult(7, editor);
        settle();
        assertSame(editor, nav.getTopFragment());
        assertSame(nav, editor.getNavigationFragment());
        // The screen below stays in the stack but is hidden, and counts one disappearance.
        assertTrue(activity.home.isHidden());
        assertEquals(1, activity.home.disappeared);
        assertEquals(1, editor.appeared);

        Bundle data = new Bundle();
        data.putString("k", "v");
        editor.setResult(Activity.RESULT_OK, data);
        // The editor's bar must offer a back button for the click below to pop the editor.
        assertNotNull(editor.getNavigationBar().getBackButtonDrawable());
        editor.getNavigationBar().getBackButton().performClick();
        settle();
        assertSame(activity.home, nav.getTopFragment());
        assertEquals(7, activity.home.resultRequestCode);
        assertEquals(Activity.RESULT_OK, activity.home.resultCode);
        assertEquals("v", activity.home.resultData.getString("k"));
        // Two appearances: the first from setup, the second when the editor is popped.
        assertEquals(2, activity.home.appeared);
        // The popped editor no longer has a view.
        assertNull(editor.getView());
    }

    @Test
    public void backPressGoesToTheTopFragmentThenPopsThenFinishes() {
        Screen pushed = new Screen();
        pushed.consumeBackPresses = 1;
        activity.homeNav.pushFragment(pushed, false);
        settle();

        activity.onBackPressed();   // the top fragment keeps it
        settle();
        assertSame(pushed, activity.homeNav.getTopFragment());

        activity.onBackPressed();   // not kept: popped
        settle();
        assertSame(activity.home, activity.homeNav.getTopFragment());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();   // at the root of the tab: the activity goes
        // Checked without settle(): the activity is already finishing when onBackPressed returns.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabBarSwitchesPages() {
        TabViewController tabs = activity.mTabViewController;
        assertEquals(0, tabs.getTabBar().getCurrentSelectedPosition());

        ViewGroup tabViews = tabs.getTabBar();
        // Clicking the second tab view must move the pager and the selection together, and move
        // appearance from home to settings.
        tabViews.getChildAt(1).performClick();
        settle();
        assertEquals(1, tabs.mViewPagerExt.getCurrentItem());
        assertEquals(1, tabs.getTabBar().getCurrentSelectedPosition());
        assertTrue(tabViews.getChildAt(1).isSelected());
        assertFalse(tabViews.getChildAt(0).isSelected());
        assertEquals(1, activity.settings.appeared);
        assertEquals(1, activity.home.disappeared);
    }
}
