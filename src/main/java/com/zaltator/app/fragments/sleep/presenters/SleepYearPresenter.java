/*
 * Year variant of the interval presenter. It queries the selected year through
 * SleepYearQueryHandler when the DateBar is in mode 3, and it overrides onResult so averages are
 * taken per passed day rather than per month. The chart still shows each month's total sleep in
 * hours, and entries whose isValid is false show as 0.
 */
package com.zaltator.app.fragments.sleep.presenters;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zaltator.app.fragments.sleep.models.SleepShortModel;
import com.zaltator.app.fragments.sleep.models.SleepYearQueryHandler;
import com.zaltator.app.fragments.sleep.views.ISleepIntervalView;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;

import java.util.ArrayList;
import java.util.Date;

public class SleepYearPresenter extends SleepIntervalPresenter {

    private SleepYearQueryHandler mQueryHandler;

    public SleepYearPresenter(Context context, ISleepIntervalView sleepIntervalView) {
        super(context, sleepIntervalView);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mQueryHandler = new SleepYearQueryHandler(context, new QueryCallback() {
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
    }

    @Override
    public void onStop() {
        if (mQueryHandler != null) {
            mQueryHandler.onStop();
        }
    }

    @Override
    public void onDateChanged(DateBar dateBar) {
        int mode = dateBar.getMode();
        //  year mode
        if (mode == 3) {
            Date date = dateBar.getSelectedYear();
            mQueryHandler.query(date.toString(), date);
        }
    }

    @Override
    protected void onResult(@Nullable ArrayList<SleepShortModel> dataArr) {
        float[] chartData = null;
        int totalSleep = 0, deepSleep = 0, avgSleep = 0, avgDeep = 0;
        if (dataArr != null) {
            chartData = new float[dataArr.size()];
            int passdays = 0;
            for (int i = 0; i < chartData.length; i ++) {
                SleepShortModel shortModel = dataArr.get(i);
                if (!shortModel.isValid()) {
                    chartData[i] = 0f;
                    continue;
                }
                passdays += shortModel.passedDays;
                totalSleep += shortModel.totalSleepMinutes;
                deepSleep += shortModel.totalDeepMinutes;
                chartData[i] = minutesToHours(shortModel.totalSleepMinutes);
            }
            // With no passed days the averages stay 0 and no division is done.
            if (passdays > 0) {
                avgSleep = totalSleep / passdays;
                avgDeep = deepSleep / passdays;
            }
        }
        mSleepIntervalView.updateChartData(generateChartEntries(chartData));
        mSleepIntervalView.updateTotalSleep(totalSleep, avgSleep);
        mSleepIntervalView.updateDeepSleep(deepSleep, avgDeep);
    }

}
