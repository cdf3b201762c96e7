/*
 * Year variant of the interval screen: it builds a SleepYearPresenter, puts the date bar in year
 * mode and shares the week background drawable.
 */
package com.zaltator.app.fragments.sleep.views;

import com.zaltator.app.fragments.sleep.presenters.ISleepPresenter;
import com.zaltator.app.fragments.sleep.presenters.SleepYearPresenter;
import com.zaltator.app.widgets.DateBar;

public class NewSleepYearFragment extends NewSleepIntervalFragment {
    public NewSleepYearFragment() {
    }

    protected ISleepPresenter onCreatePresenter() {
        return new SleepYearPresenter(this.getContext(), this);
    }

    protected int backgroundRes() {
        return com.shirajo.ctfit.R.drawable.sleep_bg_week;
    }

    protected int modeForDateBar() {
        return DateBar.YEAR_MODE;
    }
}
