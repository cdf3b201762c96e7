/*
 * Hosts four sport pages (day, week, month, year) in a ViewPager and keeps a RadioGroup of
 * matching tabs in step with it both ways. Page instances are built once per view creation and
 * handed out by position, and the fragment tracks the current page so each switch tells the old
 * page it was deselected before telling the new one it is selected. The navigation bar adds a
 * share button that forwards to whichever main activity type is hosting.
 */
package com.zaltator.app.fragments.sport;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.sport.views.NewSportMonthFragment;
import com.zaltator.app.fragments.sport.views.NewSportWeekFragment;
import com.zaltator.app.fragments.sport.views.NewSportYearFragment;
import com.zaltator.app.fragments.sport.views.SportDayFragment;
import com.zaltator.app.utils.AppUtils;
import com.shirajo.ctfit.R;

import java.util.ArrayList;

public class SportFragment extends BaseFragment {

    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    /**
     * Index of the page last told it is selected; read on the next switch to deselect it.
     */
    private int mSelectedPage = 0;

    /**
     * Pager contents in tab order; positions 0 to 3 must match the radio buttons and the indices
     * used in both listeners.
     */
    final ArrayList<BaseFragment> mFragments = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mRadioGroup = findViewById(R.id.sliceView_radioGroup);
        mViewPager = findViewById(R.id.sportFragment_viewPager);

        // Only the day page receives the time argument; when no arguments were passed, the bundle
        // stays empty.
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putLong("EXTRA_TIME_MILLIES", getArguments().getLong("EXTRA_TIME_MILLIES"));
        }

        // Cleared first so a recreated view does not append a second set of four pages.
        mFragments.clear();
        SportDayFragment dayFragment = new SportDayFragment();
        dayFragment.setArguments(bundle);
        mFragments.add(dayFragment);
        mFragments.add(new NewSportWeekFragment());
        mFragments.add(new NewSportMonthFragment());
        mFragments.add(new NewSportYearFragment());

        mViewPager.setAdapter(new MFragmentPagerAdapter(getChildFragmentManager()));
        // A limit equal to the page count keeps every page alive while swiping, so none is
        // destroyed and rebuilt.
        mViewPager.setOffscreenPageLimit(mFragments.size());

        // The initial check runs before the listener is attached, so it does not move the pager;
        // the pager starts on page 0 anyway.
        mSelectedPage = 0;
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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Deselects the previous page first; ViewPager does not report the initial page,
                // so before the first switch this is page 0 from the reset above.
                if (mSelectedPage < mFragments.size()) {
                    mFragments.get(mSelectedPage).onPageDeselected();
                }
                // Checking a button here fires the radio listener, which then asks the pager for
                // the page it is already showing.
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
                    mSelectedPage = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport;
    }

    private class MFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public MFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance rather than a new fragment, so the pager shows the
            // same objects the page listeners call.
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
    protected void onNavigationBarCreated(@NonNull NavigationBar bar) {
        super.onNavigationBarCreated(bar);

        // common title
        bar.setTitle(R.string.exercise_detail);

        // right
        bar.setRightButtonDrawable(getResources().getDrawable(R.drawable.btn_action_share));
        bar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // The flag decides which activity class is expected; if the host is of the other
                // type, the tap does nothing.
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

        bar.setFillStatusBar(true);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

}
