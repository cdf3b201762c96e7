/*
 * Sets up the day heart-rate LineChart used by HeartRateFragment and turns sample indexes into
 * times. The X axis has 144 positions (24 × 6), labelled by HeartXAxisFormatter. The Y axis is
 * fixed at HEART_RATE_MIN..HEART_RATE_MAX, with a balloon marker showing whole bpm.
 * findValuesTimes and indexToTimeStr map each index to a ten-second step, the same way
 * DetectionUtility does.
 */
package com.zaltator.app.fragments.heartrate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.app.fragments.chart.BalloonMarker;
import com.zaltator.app.fragments.chart.ChartUtility;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.shirajo.ctfit.R;

public class HeartRateUtility extends ChartUtility {

    public static final int HEART_RATE_MAX = 200;
    public static final int HEART_RATE_MIN = 40;

    public static void initHeartLineChart(Context context, LineChart mChart) {

        initGeneralChart(context, mChart);

        mChart.setNoDataText(context.getString(R.string.heartrate_no_data));
        mChart.setNoDataTextColor(Color.BLACK);
        mChart.setDrawGridBackground(false);
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setScaleYEnabled(false);
        mChart.setExtraLeftOffset(12);
        mChart.setExtraRightOffset(12);
        mChart.setExtraBottomOffset(12);


        //Marker
        BalloonMarker marker = new BalloonMarker(context);
        marker.setFormat("%.0f");
        marker.setSuffix(context.getText(R.string.unit_bpm));
        mChart.setMarker(marker);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.BLACK);
        // 25 forced labels on 0..144 land on every sixth position (0, 6, …, 144), the only values
        // HeartXAxisFormatter gives text.
        xAxis.setLabelCount(24 + 1, true);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(24 * 6);
        xAxis.setValueFormatter(new HeartXAxisFormatter());

        YAxis leftAxis = mChart.getAxisRight();
        leftAxis.setEnabled(false);

        leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.setDrawLimitLinesBehindData(true);

        leftAxis.setDrawZeroLine(true);
        leftAxis.setDrawTopYLabelEntry(true);

        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawLabels(true);
        // Five forced labels over 40..200 give a line every 40 bpm.
        leftAxis.setLabelCount(5, true);
        leftAxis.setAxisMaximum(HEART_RATE_MAX);
        leftAxis.setAxisMinimum(HEART_RATE_MIN);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

    }

    /**
     * The first matching index wins; returns null when data appears nowhere in arrays.
     */
    @Nullable
    public static String findValuesTimes(int data, @NonNull int[] arrays) {
        for (int i = 0; i < arrays.length; i++) {
            if (data == arrays[i])
                return indexToTimeStr(i);
        }

        return null;
    }

    /**
     * Index × 10 s as mm:ss; e.g. 95 gives 950 s, printed as "15:50", and index 360 gives "60:00",
     * since minutes never wrap.
     */
    @SuppressLint("DefaultLocale")
    public static String indexToTimeStr(int i) {

        int second = i * 10;
        int minute = second / 60;
        second %= 60;

        return String.format("%02d:%02d", minute, second);
    }

}
