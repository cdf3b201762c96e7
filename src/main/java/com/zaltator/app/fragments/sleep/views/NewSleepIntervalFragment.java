/*
 * Shared base for the week, month and year sleep screens. Subclasses supply the presenter, the
 * date-bar mode and the background drawable; this class binds the views, configures the bar chart
 * for that mode and renders the totals, averages and bar entries the presenter sends back. The
 * presenter is built by onCreatePresenter on each onStart, started on resume and stopped on pause.
 * Data is requested whenever the date bar reports a change, and also one second after the first
 * page selection. The period title is taken from the date bar itself, not from the presenter.
 */
package com.zaltator.app.fragments.sleep.views;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.sleep.SleepChartUtility;
import com.zaltator.app.fragments.sleep.SleepIntervalItem;
import com.zaltator.app.fragments.sleep.SleepRatingItem;
import com.zaltator.app.fragments.sleep.presenters.ISleepPresenter;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;

public abstract class NewSleepIntervalFragment extends BaseFragment implements ISleepIntervalView, DateBar.OnDateSelectionChangedListener {
    private String mTotalSleepStr;
    private String mDeepSleepStr;
    private String mAverageStr;
    private String mHourUnit;
    private CharSequence mDayUnit;
    protected TextView mSleepPeriodTV;
    protected TextView mChartLabelTV;
    protected SleepIntervalItem mTotalItem;
    protected SleepIntervalItem mDeepItem;
    protected SleepIntervalItem mWakeItem;
    protected SleepRatingItem mRatingItem;
    protected BarChart mBarChart;
    protected DateBar mDateBar;
    /**
     * Package-private and set in onStart, so it is null before the first start.
     */
    ISleepPresenter mSleepPresenter;
    /**
     * Stays true only until the first onPageSelected call, which limits the delayed initial load
     * to one time.
     */
    private boolean mFirstSelected = true;

    public NewSleepIntervalFragment() {
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mTotalSleepStr = this.getString(com.shirajo.ctfit.R.string.sleep_total);
        this.mDeepSleepStr = this.getString(com.shirajo.ctfit.R.string.sleep_total_deep);
        this.mAverageStr = this.getString(com.shirajo.ctfit.R.string.sport_average);
        this.mHourUnit = this.getString(com.shirajo.ctfit.R.string.unit_hours);
        this.mDayUnit = this.getText(com.shirajo.ctfit.R.string.unit_day);
    }

    protected int getLayoutId() {
        return com.shirajo.ctfit.R.layout.fragment_sleep_interval;
    }

    protected void onViewCreated() {
        super.onViewCreated();
        this.mDateBar = this.findViewById(com.shirajo.ctfit.R.id.sleepIntervalFragment_dateBar);
        this.mDateBar.setMode(this.modeForDateBar());
        this.mDateBar.setOnDateSelectionChangedListener(this);
        this.mSleepPeriodTV = this.findViewById(com.shirajo.ctfit.R.id.sleepIntervalFragment_tv_sleepPeriod);
        this.mChartLabelTV = this.findViewById(com.shirajo.ctfit.R.id.sleepIntervalFragment_tv_chartLabel);
        this.mTotalItem = this.findViewById(com.shirajo.ctfit.R.id.sleepIntervalFragment_detailItem_total);
        this.mDeepItem = this.findViewById(com.shirajo.ctfit.R.id.sleepIntervalFragment_detailItem_deep);
        this.mWakeItem = this.findViewById(com.shirajo.ctfit.R.id.sleepIntervalFragment_detailItem_wake);
        this.mRatingItem = this.findViewById(com.shirajo.ctfit.R.id.sleepIntervalFragment_ratingItem);
        this.mBarChart = this.findViewById(com.shirajo.ctfit.R.id.sleepIntervalFragment_barChart);
        this.initChart();
        // On interval screens the chart label is hidden and the wake item takes no space in the
        // layout.
        this.mChartLabelTV.setVisibility(View.INVISIBLE);
        this.mWakeItem.setVisibility(View.GONE);
        // Each subclass picks the drawable used behind the whole content view.
        this.mContentView.setBackgroundResource(this.backgroundRes());
    }

    private void initChart() {
        // A mode other than week, month or year leaves the chart without mode-specific setup.
        int mode = this.modeForDateBar();
        if (mode == DateBar.WEEK_MODE) {
            SleepChartUtility.initSleepWeekChart(this.requireContext(), this.mBarChart);
        } else if (mode == DateBar.MONTH_MODE) {
            SleepChartUtility.initSleepMonthChart(this.requireContext(), this.mBarChart);
        } else if (mode == DateBar.YEAR_MODE) {
            SleepChartUtility.initSleepYearChart(this.requireContext(), this.mBarChart);
        }

    }

    /**
     * Called on every onStart; the returned presenter is expected to be bound to this view.
     */
    protected abstract ISleepPresenter onCreatePresenter();

    public void onStart() {
        super.onStart();
        this.mSleepPresenter = this.onCreatePresenter();
    }

    public void onResume() {
        super.onResume();
        if (this.mSleepPresenter != null) {
            this.mSleepPresenter.onStart();
        }

    }

    public void onPause() {
        super.onPause();
        if (this.mSleepPresenter != null) {
            this.mSleepPresenter.onStop();
        }

    }

    public void onPageSelected() {
        // The one-second delay lets the page settle before the first load. The flag is cleared
        // even when the date bar is not bound yet, and in that case the delayed load is never
        // scheduled.
        if (this.mDateBar != null && this.mFirstSelected) {
            this.mDateBar.postDelayed(new Runnable() {
                public void run() {
                    NewSleepIntervalFragment.this.onDateSelectionChanged(NewSleepIntervalFragment.this.mDateBar);
                }
            }, 1000L);
        }

        this.mFirstSelected = false;
    }

    /**
     * Overrides must call through so the title and the presenter request both happen. This
     * requires onStart to have created the presenter, since it is used without a null check.
     */
    @CallSuper
    public void onDateSelectionChanged(DateBar dateBar) {
        this.updateSleepPeriod(dateBar.getTitle());
        this.mSleepPresenter.onDateChanged(dateBar);
    }

    public void updateSleepPeriod(CharSequence period) {
        this.mSleepPeriodTV.setText(period);
    }

    public void updateTotalSleep(int total, int average) {
        // Minutes are shown as hours with one decimal, for example total 450 gives "7.5" plus the
        // hour unit, and average 420 gives "7.0" plus hour unit "/" day unit.
        String value = StringUtils.format("%.1f %s", (float)total / 60.0F, this.mHourUnit);
        this.mTotalItem.setValue(value);
        String detail = StringUtils.format("%.1f %s/%s", (float)average / 60.0F, this.mHourUnit, this.mDayUnit);
        this.mTotalItem.setDetail(detail);
    }

    public void updateDeepSleep(int deep, int average) {
        // Same conversion as the total, with a leading space in the value string.
        String value = StringUtils.format(" %.1f %s", (float)deep / 60.0F, this.mHourUnit);
        this.mDeepItem.setValue(value);
        String detail = StringUtils.format("%.1f %s/%s", (float)average / 60.0F, this.mHourUnit, this.mDayUnit);
        this.mDeepItem.setDetail(detail);
    }

    public void updateChartData(ArrayList<BarEntry> barEntries) {
        // A null list empties the chart.
        if (barEntries == null) {
            this.mBarChart.setData(null);
            this.mBarChart.notifyDataSetChanged();
        } else {
            BarData data;
            // An existing first data set is reused and only its values are replaced; the cast
            // assumes it is the BarDataSet created below.
            if (this.mBarChart.getData() != null && this.mBarChart.getData().getDataSetCount() > 0) {
                BarDataSet set = (BarDataSet)this.mBarChart.getData().getDataSetByIndex(0);
                set.setValues(barEntries);
                this.mBarChart.getData().notifyDataChanged();
                this.mBarChart.notifyDataSetChanged();
            } else {
                BarDataSet set = new BarDataSet(barEntries, "");
                set.setDrawValues(false);
                set.setValueTextColor(Color.WHITE);
                ArrayList<IBarDataSet> dataSets = new ArrayList();
                dataSets.add(set);
                data = new BarData(dataSets);
                // Narrower bars than the day chart, 0.7 x-axis units each.
                data.setBarWidth(0.7F);
                this.mBarChart.setData(data);
                this.mBarChart.invalidate();
            }

            this.mBarChart.animateY(700);
        }
    }

    /**
     * Drawable set as the content view background in onViewCreated.
     */
    @DrawableRes
    protected abstract int backgroundRes();

    /**
     * Drives both the date bar mode and the chart setup, so it must return WEEK_MODE, MONTH_MODE
     * or YEAR_MODE for the chart to be configured.
     */
    protected abstract int modeForDateBar();
}
