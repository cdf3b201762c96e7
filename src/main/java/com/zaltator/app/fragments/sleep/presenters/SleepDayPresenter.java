/*
 * Drives the single-day sleep screen. A date change from the DateBar starts a SleepDayQueryHandler
 * query, and its result is split into sleep totals, the sleep period, a per-sample sleep-stage bar
 * chart and a heart-rate line chart, all pushed to ISleepDayView. On S/Z devices the result
 * carries a BHSleepInfo; otherwise it carries a SleepDetails whose durations are divided by 60.
 * For today on S/Z devices the presenter also shows BHDataManager.todaySleepInfo directly and
 * refreshes it through mHandler whenever that data reports a change, between paired onStart and
 * onStop calls.
 */
package com.zaltator.app.fragments.sleep.presenters;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.zaltator.app.fragments.sleep.SleepStatusBarEntry;
import com.zaltator.app.fragments.sleep.models.SleepDayModel;
import com.zaltator.app.fragments.sleep.models.SleepDayQueryHandler;
import com.zaltator.app.fragments.sleep.views.ISleepDayView;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.datamodel.SleepDetails;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Date;

public class SleepDayPresenter implements ISleepPresenter {

    /**
     * Created without a Looper, so it posts to the looper of the thread that constructs the
     * presenter; observer callbacks are relayed through it.
     */
    private Handler mHandler;
    /**
     * Written by onDateChanged and read later by UpdateTodaySleepRunnable, so live refreshes stop
     * once another day is selected.
     */
    private boolean isToday;

    private ISleepDayView mSleepDayView;

    private SleepDayQueryHandler mQueryHandler;

    public SleepDayPresenter(Context context, ISleepDayView sleepDayView) {
        mSleepDayView = sleepDayView;
        mHandler = new Handler();
        init(context);
    }

    private void init(Context context) {
        // The callback hands the result to handleQueryResult, which also accepts null.
        mQueryHandler = new SleepDayQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(@Nullable QueryResult result) {
                handleQueryResult(result);
            }
        });
    }

    @Override
    public void onStart() {
        if (mQueryHandler != null) {
            mQueryHandler.onStart();
        }
        // The observer is added before the read is requested, so a change event raised by that
        // read can reach it.
        BHDataManager.getInstance().addObserverForTodaySleepInfo(mObserver);
        BHDataManager.getInstance().readTodaySleepInfo();
    }

    @Override
    public void onStop() {
        if (mQueryHandler != null) {
            mQueryHandler.onStop();
        }
        BHDataManager.getInstance().removeObserverForTodaySleepInfo(mObserver);
    }

    @Override
    public void onDateChanged(DateBar dateBar) {
        isToday = dateBar.isTodaySelected();
        // For today on S/Z devices the cached todaySleepInfo is shown at once; the query still
        // runs, and its result replaces that data when it arrives.
        if (isToday && S_Tools.is_S_OR_Z) {
            updateSleepInfo(BHDataManager.getInstance().todaySleepInfo);
            Date targetDate = dateBar.getSelectedDay();
            // The Date's toString form is the query key and the Date itself is the parameter.
            mQueryHandler.query(targetDate.toString(), targetDate);
        } else {
            Date targetDate = dateBar.getSelectedDay();
            mQueryHandler.query(targetDate.toString(), targetDate);
        }
    }

    /**
     * A null result or payload still updates the view with zeros and null chart data, so a day
     * without data clears the previous day's figures.
     */
    private void handleQueryResult(@Nullable QueryResult result) {
        if (S_Tools.is_S_OR_Z) { //  S/Z
            BHSleepInfo sleepInfo = null;
            int[] heartRateValues = null;
            if (result != null && result.getResult() != null) {
                // The payload is cast to SleepDayModel, and the branch only chooses which of its
                // fields is read.
                SleepDayModel dayModel = (SleepDayModel) result.getResult();
                sleepInfo = dayModel.sleepInfo;
                heartRateValues = dayModel.heartRateValues;
            }
            updateSleepInfo(sleepInfo);
            updateSleepHeartRates(heartRateValues);
        } else {
            SleepDetails sleepDetails = null;
            int[] heartRateValues = null;
            if (result != null && result.getResult() != null) {
                SleepDayModel dayModel = (SleepDayModel) result.getResult();
                sleepDetails = dayModel.sleepDetails;
                heartRateValues = dayModel.heartRateValues;
            }
            S_updateSleepInfo(sleepDetails);
            updateSleepHeartRates(heartRateValues);
        }
    }

    /**
     * Makes the same view updates as updateSleepInfo but from SleepDetails, whose four duration
     * fields are divided by 60 with integer division; for example 25200 becomes 420.
     */
    private void S_updateSleepInfo(@Nullable SleepDetails sleepDetails) {
        int totalSleep = 0;
        int deepSleep = 0;
        int lightSleep = 0;
        int wakeSleep = 0;
        int startHour = 0;
        int startMinute = 0;
        int endHour = 0;
        int endMinute = 0;
        ArrayList<BarEntry> chartEntries = null;
        ArrayList<Integer> sleepStatusArray = null;
        if (sleepDetails != null) {
            totalSleep = sleepDetails.totalSleepMinutes / 60;
            deepSleep = sleepDetails.deepSleepMinutes / 60;
            lightSleep = sleepDetails.lightSleepMinutes / 60;
            wakeSleep = sleepDetails.wakeMinutes / 60;
            startHour = sleepDetails.startHour;
            startMinute = sleepDetails.startMinues;
            endHour = sleepDetails.endHour;
            endMinute = sleepDetails.endMinues;
            sleepStatusArray = sleepDetails.getSleepStatusArray();
        }
        mSleepDayView.updateSleepPeriod(startHour, startMinute, endHour, endMinute);
        mSleepDayView.updateTotalSleep(totalSleep);
        mSleepDayView.updateDeepSleep(deepSleep);
        mSleepDayView.updateLightSleep(lightSleep);
        mSleepDayView.updateWakeSleep(wakeSleep);
        chartEntries = generateChartDataSet(sleepStatusArray);
        mSleepDayView.updateChartData(chartEntries);
    }

    /**
     * Passes BHSleepInfo durations unchanged. Null sets the period to 0:00 to 0:00, every total to
     * 0 and the chart data to null.
     */
    private void updateSleepInfo(@Nullable BHSleepInfo sleepInfo) {
        int totalSleep = 0;
        int deepSleep = 0;
        int lightSleep = 0;
        int wakeSleep = 0;
        int startHour = 0;
        int startMinute = 0;
        int endHour = 0;
        int endMinute = 0;
        ArrayList<BarEntry> chartEntries = null;
        ArrayList<Integer> sleepStatusArray = null;
        if (sleepInfo != null) {
            totalSleep = sleepInfo.totalSleepMinutes;
            deepSleep = sleepInfo.deepSleepMinutes;
            lightSleep = sleepInfo.lightSleepMinutes;
            wakeSleep = sleepInfo.wakeMinutes;
            startHour = sleepInfo.startHour;
            startMinute = sleepInfo.startMinute;
            endHour = sleepInfo.endHour;
            endMinute = sleepInfo.endMinute;
            sleepStatusArray = sleepInfo.getSleepStatusArray();
        }
        mSleepDayView.updateSleepPeriod(startHour, startMinute, endHour, endMinute);
        mSleepDayView.updateTotalSleep(totalSleep);
        mSleepDayView.updateDeepSleep(deepSleep);
        mSleepDayView.updateLightSleep(lightSleep);
        mSleepDayView.updateWakeSleep(wakeSleep);
        chartEntries = generateChartDataSet(sleepStatusArray);
        mSleepDayView.updateChartData(chartEntries);
    }

    /**
     * A null array clears the heart-rate chart by passing null to the view.
     */
    private void updateSleepHeartRates(@Nullable int[] data) {
        ArrayList<Entry> hrEntries;
        if (data != null) {
            hrEntries = generateHrEntries(data);
        } else {
            hrEntries = null;
        }
        mSleepDayView.updateHrChartData(hrEntries);
    }

    /**
     * Returns null for a null or empty list. Otherwise it makes one entry per sample with its
     * index, its status and the index where its run of equal statuses began. For example,
     * [0,2,2,1] gives start indices 0,1,1,3, and because lastStatus starts at 0 a leading run of
     * status 0 starts at 0.
     */
    private ArrayList<BarEntry> generateChartDataSet(@Nullable ArrayList<Integer> sleepStatusArr) {
        if (sleepStatusArr == null || sleepStatusArr.size() == 0) {
            return null;
        }
        ArrayList<BarEntry> result = new ArrayList<>();
        int size = sleepStatusArr.size();
        int lastStatus = 0;
        int startIndex = 0;
        for (int i = 0; i < size; i ++) {
            int sleepStatus = sleepStatusArr.get(i);
            if (lastStatus != sleepStatus) {
                startIndex = i;
                lastStatus = sleepStatus;
            }
            result.add(SleepStatusBarEntry.create(i, sleepStatus, startIndex));
        }
        return result;
    }

    /**
     * x is the sample index and y the value, so [70,72] gives (0,70) and (1,72).
     */
    private ArrayList<Entry> generateHrEntries(@Nullable int[] data) {
        if (data == null) {
            return null;
        }
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < data.length; i ++) {
            entries.add(new Entry(i, data[i]));
        }
        return entries;
    }

    /**
     * Builds 960 fixed samples with the same run tracking: status 2 for indices 240 to 719, except
     * status 1 for 360 to 419 and 460 to 520 inclusive, and 0 elsewhere.
     */
    private ArrayList<BarEntry> generateDebugChartEntries() {
        ArrayList<BarEntry> result = new ArrayList<>();
        int lastSleepStatus = 0;
        int startIndex = 0;
        for (int i = 0; i < 24 * 40; i ++) {
            int sleepStatus = 0;
            if (i >= 4 * 60 && i < 12 * 60) {
                sleepStatus = 2;
                if ((i >= 6 * 60 && i < 7 * 60) || (i >= 7 * 60 + 40 && i <= 8 * 60 + 40)) {
                    sleepStatus = 1;
                }
            }
            if (lastSleepStatus != sleepStatus) {
                startIndex = i;
                lastSleepStatus = sleepStatus;
            }
            result.add(SleepStatusBarEntry.create(i, sleepStatus, startIndex));
        }
        return result;
    }

    /**
     * Makes 96 entries with random whole values from 60 to 179.
     */
    private ArrayList<Entry> generateDebugHrEntries() {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < 24 * 4; i ++) {
            int rand = (int) (Math.random() * 120.0 + 60.0);
            entries.add(new Entry(i, rand));
        }
        return entries;
    }

    /**
     * Reacts only to the "SleepAction" key path with the change event string, and posts the update
     * instead of touching the view on the calling thread.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object observableObject, String keyPath, String kvoEventInfo) {
            if (keyPath.equals("SleepAction") && kvoEventInfo.equals("com.davergame.util.jkvo.kvo.did.change")) {
                //  更新睡眠信息
                mHandler.post(new UpdateTodaySleepRunnable());
            }
        }
    };

    /**
     * Checks isToday and the device type again when it runs, since the selection may have changed
     * after it was posted.
     */
    private class UpdateTodaySleepRunnable implements Runnable {

        @Override
        public void run() {
            if (isToday && S_Tools.is_S_OR_Z) {
                updateSleepInfo(BHDataManager.getInstance().todaySleepInfo);
            }
        }
    }
}
