/*
 * Shows a result's pace summary, distance, duration and average heart rate, plus a real-time speed
 * line chart. The result comes from the fragment arguments. onViewCreated binds the views, picks
 * metric or imperial labels once from Units.Distance.isImperial, and configures the chart for the
 * track's sport type. updateData refills every text and the chart each time the view appears and
 * on exercise-update notifications, which are received between onResume and onPause.
 */
package com.zaltator.app.features.agps.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltator.app.assets.Units;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.presenters.AGpsChartHelper;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.shirajo.ctfit.R;

import java.util.ArrayList;

public class AgpsResultSpeedFragment extends BaseFragment {
    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";

    private AgpsResultData mAgpsResultData;

    private TextView mLenghtUnit;
    private TextView mFastestPaceTv;
    private TextView mAvgPaceTv;
    private TextView mSlowestPaceTv;
    private TextView mDistanceTv;
    private TextView mDurationTv;
    private TextView mPaceTv;
    private TextView mHeartRateTv;
    private LineChart mLineChart;
    private TextView mRealTimeSpeedTitleTv;

    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void receivedNotification(String notification, @Nullable Object sender) {
            if (notification.equals("AgpsResultData:NOTIFICATION_EXERCISE_UPDATE")) {
                updateData();
            }
        }
    };


    static public AgpsResultSpeedFragment create(AgpsResultData resultData) {
        AgpsResultSpeedFragment fragment = new AgpsResultSpeedFragment();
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

        mLenghtUnit = findViewById(R.id.length_unit);
        mFastestPaceTv = findViewById(R.id.agps_result_speed_tv_fastestPace);
        mAvgPaceTv = findViewById(R.id.agps_result_speed_tv_avgPace);
        mSlowestPaceTv = findViewById(R.id.agps_result_speed_tv_slowestPace);
        mDistanceTv = findViewById(R.id.agps_result_speed_tv_distance);
        mDurationTv = findViewById(R.id.agps_result_speed_tv_duration);
        mPaceTv = findViewById(R.id.agps_result_speed_tv_pace);
        mHeartRateTv = findViewById(R.id.agps_result_speed_tv_heartRate);
        mRealTimeSpeedTitleTv = findViewById(R.id.agps_result_speed_tv_realTimeSpeed);
        // Metric labels are set first and then overwritten when imperial; the choice is made only
        // here, so a unit change appears only after the view is created again.
        mLenghtUnit.setText(getResources().getText(R.string.unit_km));
        mRealTimeSpeedTitleTv.setText(TextUtils.concat(getText(R.string.agps_real_time_speed), "(", Units.Speed.km_p_h(getContext()), ")"));
        if (Units.Distance.isImperial){
            mLenghtUnit.setText(getResources().getText(R.string.unit_mile));
            mRealTimeSpeedTitleTv.setText(TextUtils.concat(getText(R.string.agps_real_time_speed), "(", Units.Distance.mph(getContext()), ")"));
        }

        mLineChart = findViewById(R.id.agps_result_speed_lineChart);
        // Chart setup takes the sport type from the result's track.
        AGpsChartHelper.initRealTimeSpeedChart(requireContext(), mLineChart, mAgpsResultData.getTrack().sportType);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAgpsResultData != null) {
            mAgpsResultData.registerNotification(mObserver);
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        updateData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAgpsResultData != null) {
            mAgpsResultData.unregisterNotification(mObserver);
        }
    }

    private void updateData() {
        if (mAgpsResultData != null) {
            mFastestPaceTv.setText(mAgpsResultData.maxPaceFormat());
            mAvgPaceTv.setText(mAgpsResultData.avgPaceFormat());
            mSlowestPaceTv.setText(mAgpsResultData.minPaceFormat());
            mDistanceTv.setText(mAgpsResultData.distanceFormatInKm());
            mDurationTv.setText(mAgpsResultData.durationFormatHms());
            // Shows the same average pace as mAvgPaceTv, in a second view.
            mPaceTv.setText(mAgpsResultData.avgPaceFormat());
            mHeartRateTv.setText(mAgpsResultData.avgHeartRate());

            ArrayList<Entry> entries = mAgpsResultData.realTimeSpeedEntries();
            // A null entry list clears the chart; invalidate forces the now-empty chart to redraw,
            // while the other branch redraws through animateX.
            if (entries == null) {
                mLineChart.setData(null);
                mLineChart.notifyDataSetChanged();
                mLineChart.invalidate();
            } else {
                // Builds a yellow line for the real-time speed entries.
                LineData data = AGpsChartHelper.generateLineData(entries, "Real-time Speed", getColor(R.color.yellow));

                mLineChart.setData(data);
                mLineChart.notifyDataSetChanged();
                mLineChart.animateX(500);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps_result_speed;
    }
}
