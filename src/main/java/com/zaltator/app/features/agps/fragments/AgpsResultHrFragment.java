/*
 * Plots the heart-rate samples of one result as a line chart. The result comes from the fragment
 * arguments, and the chart is styled once in onViewCreated through AGpsChartHelper. updateData
 * rebuilds the chart data each time the view appears and on exercise-update notifications, which
 * are received between onResume and onPause. Every use of the result here is guarded against null.
 */
package com.zaltator.app.features.agps.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.presenters.AGpsChartHelper;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.chart.HeartRateEntry;
import com.zaltator.app.fragments.exercise.ExerciseUtility;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.shirajo.ctfit.R;

import java.util.ArrayList;

public class AgpsResultHrFragment extends BaseFragment {
    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";
    private AgpsResultData mAgpsResultData;
    private LineChart mHeartRateChart;
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void receivedNotification(String notification, @Nullable Object sender) {
            if (notification.equals("AgpsResultData:NOTIFICATION_EXERCISE_UPDATE")) {
                updateData();
            }
        }
    };


    static public AgpsResultHrFragment create(AgpsResultData resultData) {
        AgpsResultHrFragment fragment = new AgpsResultHrFragment();
        fragment.Arguments().putParcelable(ARGUMENT_RESULT_DATA, resultData);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgpsResultData = Arguments().getParcelable(ARGUMENT_RESULT_DATA);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mHeartRateChart = findViewById(R.id.agps_result_heartRate_lineChart);
        AGpsChartHelper.initHeartRateChart(requireContext(), mHeartRateChart);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAgpsResultData != null) {
            mAgpsResultData.registerNotification(mObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAgpsResultData != null) {
            mAgpsResultData.unregisterNotification(mObserver);
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        updateData();
    }

    private void updateData() {
        if (mAgpsResultData != null) {
            // Passes the track's heart-rate array and the track date in epoch milliseconds; the
            // array may be null.
            setHrChartData(mAgpsResultData.getTrack().heartRates, mAgpsResultData.getTrackDate().getTime());
        }
    }

    /**
     * A null array clears the chart. Otherwise it builds one entry per sample, with x set to the
     * index, y set to the rate and a timestamp one minute apart. For example, sample 3 gets
     * trackDate + 3 * 60000 = trackDate + 180000 ms.
     */
    private void setHrChartData(@Nullable int[] heartRates, long trackDate) {
        if (heartRates == null) {
            mHeartRateChart.setData(null);
            mHeartRateChart.notifyDataSetChanged();
        } else {
            ArrayList<Entry> values = new ArrayList<>();
            for (int i = 0; i < heartRates.length; i++) {
                values.add(new HeartRateEntry(i, heartRates[i], trackDate + i * 60 * 1000));
            }
            LineData data = AGpsChartHelper.generateLineData(values, "HeartRate", 0);
            ExerciseUtility.setLineChartGradient(mHeartRateChart);
            mHeartRateChart.setData(data);
            mHeartRateChart.notifyDataSetChanged();
            // The 500 ms horizontal animation draws the new line from left to right after the data
            // is set.
            mHeartRateChart.animateX(500);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps_result_heartrate;
    }
}
