/*
 * Month variant of the interval screen: it builds a SleepMonthPresenter, uses the month date-bar
 * mode and month background, and resizes the chart's x-axis to the entry count before each
 * non-empty chart update.
 */
package com.zaltator.app.fragments.sleep.views;

import com.zaltator.app.fragments.sleep.SleepChartUtility;
import com.zaltator.app.fragments.sleep.presenters.ISleepPresenter;
import com.zaltator.app.fragments.sleep.presenters.SleepMonthPresenter;
import com.zaltator.app.widgets.DateBar;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

public class NewSleepMonthFragment extends NewSleepIntervalFragment {
    public NewSleepMonthFragment() {
    }

    protected ISleepPresenter onCreatePresenter() {
        return new SleepMonthPresenter(this.getContext(), this);
    }

    public void updateChartData(ArrayList<BarEntry> barEntries) {
        // Null or empty lists skip the axis resize and go straight to the base method, which
        // clears the chart on null.
        if (barEntries != null && barEntries.size() > 0) {
            SleepChartUtility.initMonthXAxis(this.mBarChart, barEntries.size());
        }

        super.updateChartData(barEntries);
    }

    protected int backgroundRes() {
        return com.shirajo.ctfit.R.drawable.sleep_bg_month;
    }

    protected int modeForDateBar() {
        return DateBar.MONTH_MODE;
    }
}
