/*
 * Year version of the interval screen, supplying the year date-bar mode, year background and
 * SportYearPresenter, and showing averages per month instead of per day.
 */
package com.zaltator.app.fragments.sport.views;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zaltator.app.fragments.sport.presenter.ISportPresenter;
import com.zaltator.app.fragments.sport.presenter.SportYearPresenter;
import com.zaltator.app.widgets.DateBar;
import com.shirajo.ctfit.R;

public class NewSportYearFragment extends NewSportIntervalFragment {

    @Override
    protected int modeForDateBar() {
        return DateBar.YEAR_MODE;
    }

    @Override
    protected int backgroundRes() {
        return R.drawable.sports_bg_year;
    }

    @Override
    protected ISportPresenter onCreatePresenter() {
        return new SportYearPresenter(getContext(), this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so it replaces the per-day label loaded there.
        mUnitPer = getText(R.string.unit_month);
    }


}
