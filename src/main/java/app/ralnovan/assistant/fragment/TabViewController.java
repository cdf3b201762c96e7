/*
 * Combines a page pager with a tab bar pinned to the bottom, keeping page fragments in the same
 * order as the bar's items so one index names both a tab and a page. Tabs are added first, then
 * commit builds the fragment adapter once a FragmentManager is known. Tapping a tab jumps the
 * pager, and a page change marks the tab selected and later moves the user-visible hint to the new
 * page's fragment.
 */
package app.ralnovan.assistant.fragment;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.tabbar.TabBarItem;
import app.ralnovan.assistant.widget.ViewPagerExt;

import java.util.ArrayList;

public class TabViewController extends FrameLayout implements ITabBarHost, ViewPager.OnPageChangeListener, TabBar.OnTabSelectedListener {

    private static final String TAG = "TabViewController";

    public ViewPagerExt mViewPagerExt;
    public TabBar mTabBar;
    /**
     * Index i is both page i and tab item i; the adapter reads this list directly.
     */
    protected ArrayList<ASFragment> mTabFragments = new ArrayList<>();
    public FragmentManager mFragmentManager;
    protected TabFragmentAdapter mFragmentAdapter;
    private int mLastSelectedItem = 0;

    /**
     * Constructors without a FragmentManager leave it null, so commit does nothing until
     * setFragmentManager is called.
     */
    public TabViewController(@NonNull Context context) {
        super(context);
        init();
    }

    public TabViewController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabViewController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TabViewController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public TabViewController(@NonNull Context context, FragmentManager fragmentManager) {
        super(context);

        mFragmentManager = fragmentManager;

        init();
    }

    private void init() {
        onCreateSubview();
    }

    private void onCreateSubview() {
        mViewPagerExt = new ViewPagerExt(getContext());
        // The pager needs a unique id because the fragment pager adapter adds page fragments into
        // its container by that id.
        mViewPagerExt.setId(View.generateViewId());
        mViewPagerExt.setPagingEnabled(true);
        addView(mViewPagerExt);

        mTabBar = new TabBar(getContext());
        mTabBar.setId(View.generateViewId());
        mTabBar.setMode(5);
        mTabBar.setOnTabSelectedListener(this);

        // Full width and wrapped height; it is added after the pager, so it draws on top of the
        // pager's bottom edge.
        LayoutParams layoutParams = new LayoutParams(-1, -2);
        layoutParams.gravity = Gravity.BOTTOM;
        addView(mTabBar, layoutParams);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // commit may already have run from the owning fragment; its null-adapter guard then makes
        // this call a no-op.
        commit();

        if(mViewPagerExt != null)
            mViewPagerExt.addOnPageChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(mViewPagerExt != null)
            mViewPagerExt.removeOnPageChangeListener(this);
    }

    /**
     * The tab item is always added, while a fragment already in the list is not added again.
     */
    public void addTab(@NonNull TabBarItem tab, @NonNull ASFragment fragment) {
        mTabBar.addItem(tab);
        addTabFragment(fragment);
        if (mFragmentAdapter != null)
            mFragmentAdapter.notifyDataSetChanged();
    }

    public void removeTab(@NonNull TabBarItem tab, @NonNull ASFragment fragment) {
        mTabBar.removeItem(tab);
        removeTabFragment(fragment);
        if (mFragmentAdapter != null)
            mFragmentAdapter.notifyDataSetChanged();
    }

    private void addTabFragment(@NonNull ASFragment fragment) {
        if (!mTabFragments.contains(fragment))
            mTabFragments.add(fragment);

    }

    private void removeTabFragment(@NonNull ASFragment fragment) {
        if (mTabFragments.contains(fragment))
            mTabFragments.remove(fragment);
    }

    /**
     * The body runs only once, the first time this is called with a FragmentManager set. The
     * offscreen limit is the tab count at that moment, so with 3 tabs all 3 pages stay alive; tabs
     * added later do not raise it, and 0 tabs gives a limit the pager raises to its minimum of 1.
     */
    public void commit() {
        if (mFragmentAdapter == null && mFragmentManager != null) {
            mTabBar.initialise();
            mFragmentAdapter = new TabFragmentAdapter(mFragmentManager);
            mViewPagerExt.setOffscreenPageLimit(mTabFragments.size());
            mViewPagerExt.setAdapter(mFragmentAdapter);
        }
    }

    public void clear() {
        mTabFragments.clear();
        if (mFragmentAdapter != null)
            mFragmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTabSelected(int position) {
        // Jumps without animation; when the page changes the pager then calls onPageSelected,
        // which updates the bar and the hints.
        mViewPagerExt.setCurrentItem(position, false);
    }

    @Override
    public void onTabReselected(int position) {

    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // Switches the visible hint once the page scroll animation has finished
    private void updateFragmentVisibleHint(final int from, final int to, int scrollerDuration) {
        // The indices are captured now but read from the list when the delay ends, so they index
        // whatever the list holds then.
        mViewPagerExt.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTabFragments.get(from).setUserVisibleHint(false);
                mTabFragments.get(to).setUserVisibleHint(true);
            }
        }, scrollerDuration);
    }

    private void updateUerVisibleHint(int position) {
        for (int i = 0; i < mTabFragments.size(); i++) {
            mTabFragments.get(i).setUserVisibleHint((position == i));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the bar in step when the page was changed by swiping.
        mTabBar.selectTab(position);
        final int scrollerDuration = mViewPagerExt.getScrollerDuration();

        // For example, moving from page 0 to 2 hides fragment 0 and shows fragment 2 once the
        // delay passes; mLastSelectedItem becomes 2 at once so the next change starts from it.
        updateFragmentVisibleHint(mLastSelectedItem, position, scrollerDuration);

        mLastSelectedItem = position;

        Log.e(TAG, "onPageSelected: " + position + ", scrollerDuration = " + mViewPagerExt.getScrollerDuration());
    }

    @Override
    public TabBar getTabBar() {
        return mTabBar;
    }

    @Override
    public int getTabBarHeight() {
        if (mTabBar == null)
            return 0;
        // Before the first layout the height is 0, so the bar is measured with no size limits to
        // get its natural height.
        int height = mTabBar.getHeight();
        if (height == 0) {
            mTabBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = mTabBar.getMeasuredHeight();
        }
        return height;
    }

    @Override
    public void showTabBar(boolean showTab, boolean animated) {
        if (mTabBar != null) {
            if (showTab)
                mTabBar.show(animated);
            else
                mTabBar.hide(animated);
        }
    }

    @Override
    public void showTabBar(boolean showTab, Animation animation) {
        if (mTabBar != null) {
            if (showTab)
                mTabBar.show(animation);
            else
                mTabBar.hide(animation);
        }
    }

    public boolean performOnBackPressed() {
        // With no pages this returns false; otherwise the current page's fragment decides whether
        // the press is consumed.
        return !mTabFragments.isEmpty() && mTabFragments.get(mViewPagerExt.getCurrentItem()).onBackPressed();
    }

    /**
     * Serves the fragments already held in mTabFragments rather than creating new ones.
     */
    protected class TabFragmentAdapter extends FragmentStatePagerAdapter {

        private static final String TAG = "TabFragmentAdapter";

        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mTabFragments.get(position);
        }

        @Override
        public int getCount() {
            return mTabFragments.size();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns either a fragment it already holds for this position or the
            // one from getItem; each is cast to ASFragment, so every page must be one.
            ASFragment fragment = (ASFragment) super.instantiateItem(container, position);
            fragment.setupTabBarHost(TabViewController.this);
            // Only the page the pager currently shows is marked visible; the others wait for
            // onPageSelected.
            if (position == mViewPagerExt.getCurrentItem())
                fragment.setUserVisibleHint(true);
            else
                fragment.setUserVisibleHint(false);
            return fragment;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }
    }
}
