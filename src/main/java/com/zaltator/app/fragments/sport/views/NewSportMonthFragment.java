/*
 * Month version of the interval screen: month date-bar mode, month background and
 * SportMonthPresenter, with the chart's x axis resized to the number of entries before each chart
 * update.
 */
package com.zaltator.app.fragments.sport.views;

import com.zaltator.app.fragments.sport.SportChartUtility;
import com.zaltator.app.fragments.sport.presenter.ISportPresenter;
import com.zaltator.app.fragments.sport.presenter.SportMonthPresenter;
import com.zaltator.app.widgets.DateBar;
import com.github.mikephil.charting.data.BarEntry;
import com.shirajo.ctfit.R;

import java.util.ArrayList;

public class NewSportMonthFragment extends NewSportIntervalFragment {

    @Override
    protected int modeForDateBar() {
        return DateBar.MONTH_MODE;
    }

    @Override
    protected int backgroundRes() {
        return R.drawable.sports_bg_month;
    }

    @Override
    protected ISportPresenter onCreatePresenter() {
        return new SportMonthPresenter(getContext(), this);
    }

    /**
     * 更新柱状图
     *
     * @param dataSet 数据
     */
    @Override
    public void updateChartData(ArrayList<BarEntry> dataSet) {
        // Only non-empty data reconfigures the axis; for example 30 entries set 30 x positions
        // before the base class builds or reuses the data set, while null or empty data keeps the
        // previous axis.
        if (dataSet != null && dataSet.size() > 0) {
            int xVhsCount = dataSet.size();
            SportChartUtility.initMonthXAxis(mBarChart, xVhsCount);
        }
        super.updateChartData(dataSet);
    }
}
