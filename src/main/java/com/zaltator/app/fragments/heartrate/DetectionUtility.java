/*
 * Configures MPAndroidChart line charts for the heart-rate and blood-pressure detection screens,
 * and turns a sample index into an mm:ss time string. Each init method applies the shared
 * ChartUtility setup and initChar. It then sizes the X axis from the number of samples held in
 * BHDataManager's instantMeasureBloodInfo at that moment. X labels come from the static
 * stringsHeart or stringsBlood arrays, which stay blank until someone fills them, and each chart
 * has a fixed Y range.
 */
package com.zaltator.app.fragments.heartrate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.app.fragments.chart.BalloonMarker;
import com.zaltator.app.fragments.chart.BloodMarker;
import com.zaltator.app.fragments.chart.ChartUtility;
import com.zaltator.protocol.core.BHDataManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.shirajo.ctfit.R;

public class DetectionUtility extends ChartUtility {

    /**
     * Bounds of the blood-pressure chart's left Y axis, in the mmHg unit shown by its marker.
     */
    public static final int BLOOD_MAX = 180;
    public static final int BLOOD_MIN = 40;
    /**
     * Label for each X position of the heart-rate chart, indexed by the integer part of the axis
     * value; null or short arrays give blank labels.
     */
    public static String[] stringsHeart;
    /**
     * Blood-pressure counterpart of stringsHeart, read the same way by the blood chart's
     * formatter.
     */
    public static String[] stringsBlood;

    /**
     * The sample count is read once here, so the axis range reflects the data present at call
     * time, not samples added afterwards.
     */
    public static void initHeartReatLineChar(Context context, LineChart mChart) {

        initGeneralChart(context, mChart);
        mChart.setNoDataText(context.getString(R.string.heartrate_no_data));
        initChar(mChart);
        int length = BHDataManager.getInstance().instantMeasureBloodInfo.getHeartReats().size();
        BalloonMarker marker = new BalloonMarker(context);
        marker.setFormat("%.0f");
        marker.setSuffix(context.getText(R.string.unit_bpm));
        mChart.setMarker(marker);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.BLACK);

        // With more than seven samples the axis spans 0..length-1, shows a window of 6.001 units
        // and is pushed as far right as it goes so the newest samples are in view; e.g. 10 samples
        // give an axis max of 9. Otherwise a fixed 0..6 axis with seven forced labels spaces up to
        // seven points evenly.
        if (length > 7) {
            xAxis.setLabelCount(6, false);
            xAxis.setAxisMaximum(length - 1);
            mChart.setVisibleXRangeMaximum(7 - 0.999f);
            mChart.moveViewToX(Integer.MAX_VALUE);
        } else {
            xAxis.setLabelCount(6 + 1, true);
            xAxis.setAxisMaximum(6);
            xAxis.setAxisMinimum(0);
        }

        xAxis.setValueFormatter(new ValueFormatter() {

            @Override
            public String getAxisLabel(float value, AxisBase axis) {

                // Truncates the float axis value to an index and returns a blank label when
                // stringsHeart is null or the index is past its end.
                int i = (int) value;
                if (stringsHeart != null && stringsHeart.length - 1 >= i)
                    return stringsHeart[i];
                else
                    return "";

            }
        });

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
        // Five forced labels over 40..200 put a gridline every 40 bpm: 40, 80, 120, 160, 200.
        leftAxis.setLabelCount(5, true);
        leftAxis.setAxisMaximum(200);
        leftAxis.setAxisMinimum(40);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

    }

    /**
     * Interaction and padding shared by both detection charts: dragging stays on while all scaling
     * is off, and 12 units of extra offset go on the left, right and bottom.
     */
    private static void initChar(LineChart mChart) {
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

    }


    /**
     * Same layout as the heart-rate chart, but driven by the getBloods() count, a BloodMarker with
     * an mmHg suffix, stringsBlood labels and the BLOOD_MIN..BLOOD_MAX range.
     */
    public static void initBloodLineChar(Context context, LineChart mChart) {
        initGeneralChart(context, mChart);
        mChart.setNoDataText(context.getString(R.string.blood_no_data));

        initChar(mChart);

        int length = BHDataManager.getInstance().instantMeasureBloodInfo.getBloods().size();


        BloodMarker marker = new BloodMarker(context);
        marker.setFormat("%.0f");
        marker.setSuffix("mmHg");
        mChart.setMarker(marker);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.BLACK);

        if (length > 7) {
            xAxis.setLabelCount(6, false);
            xAxis.setAxisMaximum(length - 1);
            mChart.setVisibleXRangeMaximum(7 - 0.999f);
            mChart.moveViewToX(Integer.MAX_VALUE);
        } else {
            xAxis.setLabelCount(6 + 1, true);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(6);
        }

        xAxis.setValueFormatter(new ValueFormatter() {

            @Override
            public String getAxisLabel(float value, AxisBase axis) {

                String re = "";
                int i = (int) value;
                if (stringsBlood != null && stringsBlood.length - 1 >= i)
                    re = stringsBlood[i];

                return re;
            }
        });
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
        // Five forced labels over 40..180 fall every 35 mmHg: 40, 75, 110, 145, 180.
        leftAxis.setLabelCount(5, true);
        leftAxis.setAxisMaximum(BLOOD_MAX);
        leftAxis.setAxisMinimum(BLOOD_MIN);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

    }

    /**
     * Returns the time offset of the first sample equal to data, so duplicates resolve to the
     * earliest index; returns null when no sample matches.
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
     * Each index step is ten seconds: index 7 gives 70 s, so minute 1 and second 10, printed as
     * "01:10". Minutes never roll into hours, so index 400 gives "66:40".
     */
    @SuppressLint("DefaultLocale")
    private static String indexToTimeStr(int i) {

        int second = i * 10;
        int minute = second / 60;
        second %= 60;

        return String.format("%02d:%02d", minute, second);
    }

}
