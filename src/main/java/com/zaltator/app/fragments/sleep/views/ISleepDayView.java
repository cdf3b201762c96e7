/*
 * Receives one day's sleep results: the sleep window as start and end clock times, the total and
 * per-stage durations in minutes, and entry lists for a bar chart and a heart-rate line chart.
 */
package com.zaltator.app.fragments.sleep.views;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public interface ISleepDayView {
    void updateSleepPeriod(int startHour, int startMinute, int endHour, int endMinute);

    void updateTotalSleep(int totalMinutes);

    void updateDeepSleep(int totalMinutes);

    void updateLightSleep(int totalMinutes);

    void updateWakeSleep(int totalMinutes);

    void updateChartData(ArrayList<BarEntry> barEntries);

    void updateHrChartData(ArrayList<Entry> entries);
}
