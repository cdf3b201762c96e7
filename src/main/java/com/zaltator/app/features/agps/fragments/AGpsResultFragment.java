/*
 * Shows one AgpsResultData as a title with the sport name and four tabbed pages: detail, speed,
 * heart rate and track. Each page is a child fragment built from the same data. create puts the
 * data into the fragment's arguments, and onCreate reads it back and builds an AgpsResultPresenter
 * with it. The presenter's onStart and onStop follow the fragment's own. The share button forwards
 * to the host activity, and the back button pops the back stack.
 */
package com.zaltator.app.features.agps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ralnovan.assistant.widget.ViewPagerExt;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.presenters.AgpsResultPresenter;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.utils.AppUtils;
import com.google.android.material.tabs.TabLayout;
import com.shirajo.ctfit.R;

import java.util.ArrayList;

public class AGpsResultFragment extends BaseFragment implements AgpsResultPresenter.AGpsResultView {
    private final static String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";

    /**
     * Stores the data in the bundle returned by Arguments(), under ARGUMENT_RESULT_DATA, so
     * onCreate can read it back.
     */
    public static AGpsResultFragment create(AgpsResultData resultData) {
        AGpsResultFragment instance = new AGpsResultFragment();
        instance.Arguments().putParcelable(ARGUMENT_RESULT_DATA, resultData);
        return instance;
    }

    private AgpsResultData mAgpsResultData;

    private AgpsResultPresenter mResultPresenter;

    private TextView mTitleTv;

    private TabLayout mTabLayout;
    private ViewPagerExt mViewPagerExt;
    /**
     * Pages come from this list, but the page count and titles come from mTabTitleRes. Both must
     * hold four entries in the same order: detail, speed, heart rate, track.
     */
    private ArrayList<BaseFragment> mFragments = new ArrayList<>();
    private int[] mTabTitleRes = new int[]{
            R.string.agps_result_tab_detail,
            R.string.agps_result_tab_speed,
            R.string.heartrate_title,
            R.string.agps_result_tab_track
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built here, so it already exists when onStart calls it.
        mAgpsResultData = Arguments().getParcelable(ARGUMENT_RESULT_DATA);
        mResultPresenter = new AgpsResultPresenter(this, mAgpsResultData);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mTitleTv = findViewById(R.id.agps_result_tv_title);
        mTitleTv.setText(mAgpsResultData.sportName(getContext()));
        findViewById(R.id.agps_result_btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // AppUtils.isSwatch decides which activity class handles sharing. If the host is
                // not that class, the tap does nothing.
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
        findViewById(R.id.agps_result_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.popBackStack();
            }
        });
        mTabLayout = findViewById(R.id.agps_result_tabLayout);
        mViewPagerExt = findViewById(R.id.agps_result_viewPager);
        mViewPagerExt.setPagingEnabled(true);
        // Cleared first so that building the view again does not add a second set of pages.
        mFragments.clear();
        mFragments.add(AgpsResultDetailFragment.create(mAgpsResultData));
        mFragments.add(AgpsResultSpeedFragment.create(mAgpsResultData));
        mFragments.add(AgpsResultHrFragment.create(mAgpsResultData));
        mFragments.add(AgpsResultTrackFragment.create(mAgpsResultData));
        mViewPagerExt.setAdapter(new PagerAdapter(getChildFragmentManager()));
        // The limit equals the page count, four, so all pages can stay loaded while tabs are
        // switched.
        mViewPagerExt.setOffscreenPageLimit(mFragments.size());
        // Tab labels are taken from the adapter's getPageTitle, which reads mTabTitleRes.
        mTabLayout.setupWithViewPager(mViewPagerExt);
        mTabLayout.setTabTextColors(Color.WHITE, getColor(R.color.color_agps_tab_text));
    }

    @Override
    public void onStart() {
        super.onStart();
        mResultPresenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mResultPresenter.onStop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps_result;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {
        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the title array, so getItem reads mFragments at positions 0 to
            // 3 and needs all four fragments added.
            return mTabTitleRes.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return getText(mTabTitleRes[position]);
        }
    }
}
