/*
 * Receives sleep results for a span of days: a ready-made period title, total and deep sleep in
 * minutes with their averages, and bar chart entries.
 */
package com.zaltator.app.fragments.sleep.views;

import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

public interface ISleepIntervalView {
    void updateSleepPeriod(CharSequence period);

    void updateTotalSleep(int total, int average);

    void updateDeepSleep(int deep, int average);

    void updateChartData(ArrayList<BarEntry> barEntries);
}
