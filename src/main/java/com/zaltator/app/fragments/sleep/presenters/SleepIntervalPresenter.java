/*
 * Shared base for the week, month and year sleep presenters. Subclasses create their query handler
 * in init, and each query result passes through handleQueryResult to onResult. onResult turns a
 * list of SleepShortModel into bar-chart entries in hours, plus total and average sleep and
 * deep-sleep minutes for ISleepIntervalView.
 */
package com.zaltator.app.fragments.sleep.presenters;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zaltator.app.fragments.sleep.models.SleepShortModel;
import com.zaltator.app.fragments.sleep.views.ISleepIntervalView;
import com.zaltator.app.models.QueryResult;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

public abstract class SleepIntervalPresenter implements ISleepPresenter {

    ISleepIntervalView mSleepIntervalView;

    /**
     * init runs inside this constructor, before a subclass's own field initializers, so a subclass
     * field assigned in init must have no initializer or it would be reset afterwards.
     */
    SleepIntervalPresenter(Context context, ISleepIntervalView sleepIntervalView) {
        mSleepIntervalView = sleepIntervalView;
        init(context);
    }

    protected void init(Context context) {

    }

    /**
     * A payload that is not an ArrayList is caught and treated as null; the cast does not check
     * element types.
     */
    void handleQueryResult(@Nullable QueryResult result) {
        ArrayList<SleepShortModel> dataArr = null;
        if (result != null && result.getResult() != null) {
            try {
                //noinspection unchecked
                dataArr = (ArrayList<SleepShortModel>) result.getResult();
            } catch (Exception e) {
                dataArr = null;
            }
        }
        onResult(dataArr);
    }

    /**
     * Entries whose isValid is false chart as 0 and are left out of the averages. For example, two
     * valid entries of 420 and 480 minutes plus one invalid entry give a total of 900 and an
     * average of 450.
     */
    protected void onResult(@Nullable ArrayList<SleepShortModel> dataArr) {
        float[] chartData = null;
        int totalSleep = 0, deepSleep = 0, avgSleep = 0, avgDeep = 0;
        if (dataArr != null) {
            chartData = new float[dataArr.size()];
            int count = 0;
            for (int i = 0; i < chartData.length; i ++) {
                SleepShortModel shortModel = dataArr.get(i);
                if (!shortModel.isValid()) {
                    chartData[i] = 0f;
                    continue;
                }
                count++;
                totalSleep += shortModel.totalSleepMinutes;
                deepSleep += shortModel.totalDeepMinutes;
                chartData[i] = minutesToHours(shortModel.totalSleepMinutes);
            }
            if (count > 0) {
                avgSleep = totalSleep / count;
                avgDeep = deepSleep / count;
            }
        }
        mSleepIntervalView.updateChartData(generateChartEntries(chartData));
        mSleepIntervalView.updateTotalSleep(totalSleep, avgSleep);
        mSleepIntervalView.updateDeepSleep(deepSleep, avgDeep);
    }

    ArrayList<BarEntry> generateChartEntries(float[] data) {
        if (data == null) {
            return null;
        }
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < data.length; i ++) {
            entries.add(new BarEntry(i, data[i]));
        }
        return entries;
    }

    /**
     * Rounds to one decimal place: 425 minutes is 7.083 hours, which times 10 rounds to 71 and
     * gives 7.1.
     */
    float minutesToHours(int minutes) {
        return Math.round((minutes / 60f) * 10) / 10f;
    }

}
