/*
 * A ViewPager that moves the user-visible hint between page fragments itself: its own page
 * listener, registered at construction, waits out the running scroll, then clears the hint on the
 * old page and sets it on the new one. Pages get their first hint from the nested Adapter when
 * instantiated, so the hint tracking needs an adapter of that type.
 */
package app.ralnovan.assistant.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 在切换页面时，控制子Fragment的用户可见提示。
 */
public class UIViewPager extends ViewPager {

    public static abstract class Adapter extends FragmentStatePagerAdapter {

        /**
         * Kept to read the current item when a page is instantiated.
         */
        private ViewPager mViewPager;

        public Adapter(FragmentManager fm, ViewPager viewPager) {
            super(fm);
            mViewPager = viewPager;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ASFragment fragment = (ASFragment) super.instantiateItem(container, position);
            fragment.setUserVisibleHint(position == mViewPager.getCurrentItem());
            return fragment;
        }
    }

    private Adapter mFragmentAdapter;
    /**
     * Page that the delayed update clears; starts at 0, the pager's first page.
     */
    private int mLastSelectedItem = 0;
    private SimpleOnPageChangeListener mOnPageChangeListener = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            final int scrollerDuration = getScrollerDuration();
            updateFragmentVisibleHint(mLastSelectedItem, position, scrollerDuration);

            mLastSelectedItem = position;
        }
    };

    public UIViewPager(@NonNull Context context) {
        super(context);
        init();
    }

    public UIViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter type is stored as null, which makes the delayed hint updates do
        // nothing.
        mFragmentAdapter = adapter instanceof Adapter ? (Adapter) adapter : null;
    }

    // Reads the remaining duration of ViewPager's private scroller via reflection
    private int getScrollerDuration() {
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            Scroller scroller = (Scroller) f.get(this);
            // A finished scroller gives 0, so the hint switch runs on the next message loop pass;
            // reflection failures also give 0.
            if (scroller.isFinished())
                return 0;
            return scroller.getDuration();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void updateFragmentVisibleHint(final int from, final int to, int scrollerDuration) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delay ends, not when posted, so the adapter set at that time is
                // the one used.
                if (mFragmentAdapter == null)
                    return;
                // Goes through getItem, so the hint lands on whatever instance the subclass
                // returns for that position.
                mFragmentAdapter.getItem(from).setUserVisibleHint(false);
                mFragmentAdapter.getItem(to).setUserVisibleHint(true);
            }
        }, scrollerDuration);
    }

    private void updateUerVisibleHint(int position) {
        if (mFragmentAdapter == null)
            return;
        for (int i = 0; i < mFragmentAdapter.getCount(); i++) {
            mFragmentAdapter.getItem(i).setUserVisibleHint((position == i));
        }
    }


}
