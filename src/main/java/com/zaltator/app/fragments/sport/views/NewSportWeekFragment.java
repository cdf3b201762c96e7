/*
 * Week version of the interval screen, supplying the week date-bar mode, week background and
 * SportWeekPresenter, and otherwise relying fully on the base class behaviour.
 */
package com.zaltator.app.fragments.sport.views;

import com.zaltator.app.fragments.sport.presenter.ISportPresenter;
import com.zaltator.app.fragments.sport.presenter.SportWeekPresenter;
import com.zaltator.app.widgets.DateBar;
import com.shirajo.ctfit.R;

public class NewSportWeekFragment extends NewSportIntervalFragment {

    @Override
    protected int modeForDateBar() {
        return DateBar.WEEK_MODE;
    }

    @Override
    protected int backgroundRes() {
        return R.drawable.sports_bg_week;
    }

    @Override
    protected ISportPresenter onCreatePresenter() {
        return new SportWeekPresenter(getContext(), this);
    }
}
