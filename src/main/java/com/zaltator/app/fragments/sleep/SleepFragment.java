/*
 * Sleep screen that pages between day, week, month and year fragments in a ViewPager, kept in step
 * with a radio group. The radio listener moves the pager, and the pager listener checks the
 * matching radio button. The loop stops because checking an already checked button does nothing.
 * Pages are told when they are selected or deselected, and the page shown again gets
 * onPageSelected when the view reappears. Only the day page receives the time extra from this
 * fragment's arguments.
 */
package com.zaltator.app.fragments.sleep;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.sleep.views.NewSleepDayFragment;
import com.zaltator.app.fragments.sleep.views.NewSleepMonthFragment;
import com.zaltator.app.fragments.sleep.views.NewSleepWeekFragment;
import com.zaltator.app.fragments.sleep.views.NewSleepYearFragment;
import com.zaltator.app.utils.AppUtils;
import com.shirajo.ctfit.R;

import java.util.ArrayList;

public class SleepFragment extends BaseFragment {
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;

    /**
     * Index used to send onPageDeselected to the page being left. It is also read back from the
     * pager in onViewAppeared.
     */
    private int mSelectedPage = 0;
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mRadioGroup = findViewById(R.id.sliceView_radioGroup);
        mViewPager = findViewById(R.id.sleepDetailFragment_viewPager);

        Bundle arguments = new Bundle();
        // When arguments exist but lack the key, getLong returns 0, and that 0 is passed on.
        if (this.getArguments() != null) {
            arguments.putLong("EXTRA_TIME_MILLIES", this.getArguments().getLong("EXTRA_TIME_MILLIES"));
        }

        // The list is cleared so a repeated onViewCreated does not add a second set of pages.
        mFragments.clear();
        NewSleepDayFragment dayFragment = new NewSleepDayFragment();
        dayFragment.setArguments(arguments);
        mFragments.add(dayFragment);
        mFragments.add(new NewSleepWeekFragment());
        mFragments.add(new NewSleepMonthFragment());
        mFragments.add(new NewSleepYearFragment());

        mViewPager.setAdapter(new MFragmentPagerAdapter(getChildFragmentManager()));
        // The limit equals the page count, so all four pages stay alive rather than being
        // destroyed when off screen.
        mViewPager.setOffscreenPageLimit(mFragments.size());

        mSelectedPage = 0;
        // The initial check runs before the listener is attached, so it does not move the pager.
        mRadioGroup.check(R.id.sliceView_radioButton_day);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.sliceView_radioButton_day) {
                    mViewPager.setCurrentItem(0);
                } else if (checkedId == R.id.sliceView_radioButton_week) {
                    mViewPager.setCurrentItem(1);
                } else if (checkedId == R.id.sliceView_radioButton_month) {
                    mViewPager.setCurrentItem(2);
                } else if (checkedId == R.id.sliceView_radioButton_year) {
                    mViewPager.setCurrentItem(3);
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Both index checks keep a stale or out-of-range position from throwing on the
                // list.
                if (mSelectedPage < mFragments.size()) {
                    mFragments.get(mSelectedPage).onPageDeselected();
                }
                if (position == 0) {
                    mRadioGroup.check(R.id.sliceView_radioButton_day);
                } else if (position == 1) {
                    mRadioGroup.check(R.id.sliceView_radioButton_week);
                } else if (position == 2) {
                    mRadioGroup.check(R.id.sliceView_radioButton_month);
                } else if (position == 3) {
                    mRadioGroup.check(R.id.sliceView_radioButton_year);
                }
                if (position < mFragments.size()) {
                    mFragments.get(position).onPageSelected();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.sleep_title);
        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.btn_action_share));
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            FragmentActivity activity = SleepFragment.this.getActivity();
            // The isSwatch flag decides which activity class handles sharing. Any other activity
            // ignores the tap.
            if (AppUtils.isSwatch) {
                if (activity instanceof MainActivity2) {
                    ((MainActivity2) activity).onShareAction();
                }
            } else {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onShareAction();
                }
            }
            }
        });
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // The current pager item is re-read because pager events are not tracked while the view is
        // hidden.
        mSelectedPage = mViewPager.getCurrentItem();
        if (mSelectedPage < mFragments.size()) {
            mFragments.get(mSelectedPage).onPageSelected();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sleep;
    }

    /**
     * Shared by the adapter and both listeners, and filled in onViewCreated before the adapter is
     * set. Positions 0 to 3 must match the radio-button order.
     */
    final ArrayList<BaseFragment> mFragments = new ArrayList<>();

    private class MFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private MFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The adapter returns the pre-built fragment instances rather than creating new ones.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }
}
