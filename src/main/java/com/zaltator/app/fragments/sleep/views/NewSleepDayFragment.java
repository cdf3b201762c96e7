/*
 * Shows one day of sleep as text, a stage bar chart and a heart-rate line chart, and acts as the
 * view half of a presenter pair. onCreate resolves unit strings and chart colours, onViewCreated
 * binds the views and sets up both charts, and each onStart builds a fresh SleepDayPresenter that
 * is started on resume and stopped on pause. A date change on the date bar, or an 800 ms delayed
 * call after the view appears, asks the presenter for that date. The presenter then calls back the
 * ISleepDayView methods, which turn minute counts into hour and minute text and push entries into
 * the charts.
 */
package com.zaltator.app.fragments.sleep.views;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ralnovan.assistant.utils.DimensionUtils;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.sleep.SleepBarDataSet;
import com.zaltator.app.fragments.sleep.SleepChartUtility;
import com.zaltator.app.fragments.sleep.SleepDetailItem;
import com.zaltator.app.fragments.sleep.SleepRatingItem;
import com.zaltator.app.fragments.sleep.presenters.SleepDayPresenter;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;

public class NewSleepDayFragment extends BaseFragment implements DateBar.OnDateSelectionChangedListener, ISleepDayView {
    private DateBar mDateSelectionBar;
    private TextView mSleepPeriodTextView;
    private TextView mChartLabelTextView;
    private BarChart mBarChart;
    private LineChart mLineChart;
    private SleepDetailItem mDeepItem;
    private SleepDetailItem mLightItem;
    private SleepDetailItem mWakeItem;
    private SleepRatingItem mQualityItem;
    private String mHourUnit;
    private String mMinuteUnit;
    private String chartSetName;
    /**
     * Colours for the bar data set, in the order deep, light, wake.
     */
    private int[] chartSetColors;
    /**
     * Null until the first onStart, so every lifecycle and date callback checks it before use.
     */
    private SleepDayPresenter mSleepDayPresenter;

    public NewSleepDayFragment() {
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update methods read these strings and colours, so they rely on onCreate having run
        // first.
        this.mHourUnit = this.getString(com.shirajo.ctfit.R.string.unit_hours);
        this.mMinuteUnit = this.getString(com.shirajo.ctfit.R.string.unit_minutes);
        this.chartSetName = this.getString(com.shirajo.ctfit.R.string.sleep_total);
        this.chartSetColors = new int[]{this.getColor(com.shirajo.ctfit.R.color.color_sleep_deep), this.getColor(com.shirajo.ctfit.R.color.color_sleep_light), this.getColor(com.shirajo.ctfit.R.color.color_sleep_wake)};
    }

    protected int getLayoutId() {
        return com.shirajo.ctfit.R.layout.fragment_sleep_day;
    }

    protected void onViewCreated() {
        super.onViewCreated();
        this.mDateSelectionBar = this.findViewById(com.shirajo.ctfit.R.id.sleepDayFragment_dateBar);
        this.mDateSelectionBar.setOnDateSelectionChangedListener(this);
        // An incoming date is applied unless AppUtils.isSwatch is set on a product other than
        // ZaltaTor; in that case the bar keeps its own starting date. A bundle without the key
        // yields 0 from getLong.
        if (!AppUtils.isSwatch || ProductConfig.isZaltaTor()) {
            Bundle extras = this.getArguments();
            if (extras != null) {
                long millies = extras.getLong("EXTRA_TIME_MILLIES");
                this.mDateSelectionBar.initializeWithDate(millies);
            }
        }

        this.mChartLabelTextView = this.findViewById(com.shirajo.ctfit.R.id.sleepDayFragment_textView_chartLabel);
        this.mSleepPeriodTextView = this.findViewById(com.shirajo.ctfit.R.id.sleepDayFragment_textView_period);
        this.mDeepItem = this.findViewById(com.shirajo.ctfit.R.id.sleepDayFragment_deepItem);
        this.mLightItem = this.findViewById(com.shirajo.ctfit.R.id.sleepDayFragment_lightItem);
        this.mWakeItem = this.findViewById(com.shirajo.ctfit.R.id.sleepDayFragment_wakeItem);
        this.mQualityItem = this.findViewById(com.shirajo.ctfit.R.id.sleepDayFragment_qualityItem);
        this.mBarChart = this.findViewById(com.shirajo.ctfit.R.id.sleepDayFragment_barChart);
        SleepChartUtility.initSleepDayChart(this.requireContext(), this.mBarChart, 1);
        this.mLineChart = this.findViewById(com.shirajo.ctfit.R.id.sleepDayFragment_lineChart);
        SleepChartUtility.initSleepHrChart(this.requireContext(), this.mLineChart);
    }

    public void onStart() {
        super.onStart();
        // A new presenter bound to this view is built on every start; the previous one was already
        // stopped by onPause, which runs before onStop and a later onStart.
        this.mSleepDayPresenter = new SleepDayPresenter(this.getContext(), this);
    }

    public void onResume() {
        super.onResume();
        // Starting the presenter here pairs with the stop in onPause, so it only runs while the
        // fragment is in the foreground.
        if (this.mSleepDayPresenter != null) {
            this.mSleepDayPresenter.onStart();
        }

    }

    public void onPause() {
        super.onPause();
        if (this.mSleepDayPresenter != null) {
            this.mSleepDayPresenter.onStop();
        }

    }

    protected void onViewAppeared() {
        super.onViewAppeared();
        // The first load is triggered 800 ms after the view appears, using whatever date the bar
        // holds then; if the presenter is still null at that moment, nothing is requested.
        this.mContentView.postDelayed(new Runnable() {
            public void run() {
                NewSleepDayFragment.this.onDateSelectionChanged(NewSleepDayFragment.this.mDateSelectionBar);
            }
        }, 800L);
    }

    /**
     * Reached both from the date bar listener and from the delayed call in onViewAppeared.
     */
    public void onDateSelectionChanged(DateBar dateBar) {
        if (this.mSleepDayPresenter != null) {
            this.mSleepDayPresenter.onDateChanged(dateBar);
        }

    }

    public void updateSleepPeriod(int startHour, int startMinute, int endHour, int endMinute) {
        // Both ends go through the shared 24-hour formatter and are passed as the two arguments of
        // the sleep_period format string.
        String start = BHTimeSystem.getInstance().format24HourTimeStr(startHour, startMinute);
        String end = BHTimeSystem.getInstance().format24HourTimeStr(endHour, endMinute);
        this.mSleepPeriodTextView.setText(this.getString(com.shirajo.ctfit.R.string.sleep_period, start, end));
    }

    public void updateTotalSleep(int totalMinutes) {
        // The total is split into whole hours and remaining minutes, for example 455 minutes gives
        // 7 and 35.
        int hour = totalMinutes / 60;
        int minute = totalMinutes % 60;
        SpannableString span = this.formatCharLabel(hour, minute);
        this.mChartLabelTextView.setText(span);
    }

    public void updateDeepSleep(int totalMinutes) {
        int hour = totalMinutes / 60;
        int minute = totalMinutes % 60;
        this.mDeepItem.setDetail(StringUtils.format("%d %s %d %s", hour, this.mHourUnit, minute, this.mMinuteUnit));
    }

    public void updateLightSleep(int totalMinutes) {
        int hour = totalMinutes / 60;
        int minute = totalMinutes % 60;
        this.mLightItem.setDetail(StringUtils.format("%d %s %d %s", hour, this.mHourUnit, minute, this.mMinuteUnit));
    }

    /**
     * Wake time is shown in minutes only, so 75 stays 75 rather than 1 and 15.
     */
    public void updateWakeSleep(int totalMinutes) {
        this.mWakeItem.setDetail(StringUtils.format("%d %s", totalMinutes, this.mMinuteUnit));
    }

    public void updateChartData(ArrayList<BarEntry> barEntries) {
        // A null list empties the chart and redraws it blank.
        if (barEntries == null) {
            this.mBarChart.setData(null);
            this.mBarChart.notifyDataSetChanged();
            this.mBarChart.invalidate();
        } else {
            BarData data;
            // When a data set already exists, only its values are replaced; the cast assumes the
            // first set is the SleepBarDataSet built in the branch below.
            if (this.mBarChart.getData() != null && this.mBarChart.getData().getDataSetCount() > 0) {
                SleepBarDataSet set = (SleepBarDataSet)this.mBarChart.getData().getDataSetByIndex(0);
                set.setValues(barEntries);
                this.mBarChart.getData().notifyDataChanged();
                this.mBarChart.notifyDataSetChanged();
            } else {
                SleepBarDataSet set = new SleepBarDataSet(barEntries, this.chartSetName);
                // The new set uses minutes mode, the three stage colours, and hides per-bar
                // values.
                set.setMode(SleepBarDataSet.MINUTES_MODE);
                set.setColors(this.chartSetColors);
                set.setDrawValues(false);
                set.setValueTextColor(Color.WHITE);
                ArrayList<IBarDataSet> dataSets = new ArrayList();
                dataSets.add(set);
                data = new BarData(dataSets);
                data.setValueTextSize(10.0F);
                data.setValueTypeface(this.mBarChart.getAxisLeft().getTypeface());
                // Bar width is in x-axis units, here 2.0 per bar.
                data.setBarWidth(2.0F);
                this.mBarChart.setData(data);
                this.mBarChart.invalidate();
            }

            // Both the reuse and the create path end with a 700 ms vertical animation.
            this.mBarChart.animateY(700);
        }
    }

    public void updateHrChartData(ArrayList<Entry> entries) {
        // A null list empties the line chart; otherwise SleepChartUtility fills it.
        if (entries == null) {
            this.mLineChart.setData(null);
            this.mLineChart.notifyDataSetChanged();
            this.mLineChart.invalidate();
        } else {
            SleepChartUtility.setSleepHrData(this.mLineChart, entries);
        }

    }

    // Enlarges, blackens and bolds the hour and minute numbers in the label.
    private SpannableString formatCharLabel(int hour, int minute) {
        // With a set name "Total" and units "h" and "min", the label is "Total 7 h 35 min": the
        // first span covers [6,7) for "7", and the second starts after " h " at 10 and ends at the
        // minute unit, covering "35" and its trailing space. Positions come from the first
        // occurrence of each unit in the label.
        String label = StringUtils.format("%s %d %s %d %s", this.chartSetName, hour, this.mHourUnit, minute, this.mMinuteUnit);
        int textSize = DimensionUtils.sp2px(this.requireContext(), 17);

        SpannableString span = new SpannableString(label);
        try {
            int start = this.chartSetName.length() + 1;
            int end = label.indexOf(this.mHourUnit) - 1;
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does
            // not take the style; -16777216 is opaque black and StyleSpan(1) is bold.
            span.setSpan(new AbsoluteSizeSpan(textSize), start, end, 33);
            span.setSpan(new ForegroundColorSpan(-16777216), start, end, 33);
            span.setSpan(new StyleSpan(1), start, end, 33);
            // Skips the space, the hour unit and the following space to land on the minute digits.
            start = end + 1 + this.mHourUnit.length() + 1;
            end = label.indexOf(this.mMinuteUnit);
            span.setSpan(new AbsoluteSizeSpan(textSize), start, end, 33);
            span.setSpan(new ForegroundColorSpan(-16777216), start, end, 33);
            span.setSpan(new StyleSpan(1), start, end, 33);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return span;
    }
}
