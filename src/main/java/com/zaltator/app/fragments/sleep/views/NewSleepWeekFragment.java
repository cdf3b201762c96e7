/*
 * Week variant of the interval screen: it builds a SleepWeekPresenter, puts the date bar in week
 * mode and uses the week background drawable.
 */
package com.zaltator.app.fragments.sleep.views;

import com.zaltator.app.fragments.sleep.presenters.ISleepPresenter;
import com.zaltator.app.fragments.sleep.presenters.SleepWeekPresenter;
import com.zaltator.app.widgets.DateBar;

public class NewSleepWeekFragment extends NewSleepIntervalFragment {
    public NewSleepWeekFragment() {
    }

    protected ISleepPresenter onCreatePresenter() {
        return new SleepWeekPresenter(this.getContext(), this);
    }

    protected int backgroundRes() {
        return com.shirajo.ctfit.R.drawable.sleep_bg_week;
    }

    protected int modeForDateBar() {
        return DateBar.WEEK_MODE;
    }
}
