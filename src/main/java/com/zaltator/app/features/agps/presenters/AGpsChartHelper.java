/*
 * Static helpers that configure MPAndroidChart LineCharts for heart-rate and speed display, and
 * wrap entries in a styled single-set LineData. Both init methods turn off the description,
 * dragging, scaling, the X axis, the right axis and the legend. That leaves only a white-labelled
 * left axis with grid lines plus a marker shown on tap, and the two methods differ in marker class
 * and axis range.
 */
package com.zaltator.app.features.agps.presenters;

import android.content.Context;
import android.graphics.Color;

import com.zaltator.app.features.agps.data.SpeedMarker;
import com.zaltator.app.fragments.chart.HeartRateMarker;
import com.zaltator.app.fragments.exercise.ColorsLineDataSet;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.shirajo.ctfit.R;

import java.util.ArrayList;

public class AGpsChartHelper
{
    public static void initHeartRateChart(Context context, LineChart chart)
    {
        chart.setNoDataText(context.getString(R.string.sport_no_exercise_heartrate_data));
        //不显示图表描述
        chart.getDescription().setEnabled(false);
        //无触摸
        chart.setDragEnabled(false);
        //无缩放
        chart.setScaleEnabled(false);
        //添加点击事件弹出marker
        chart.setMarker(new HeartRateMarker(context));
        //无X坐标
        XAxis x = chart.getXAxis();
        x.setEnabled(false);
        //右Y轴
        YAxis yRight = chart.getAxisRight();
        yRight.setEnabled(false);
        //左Y轴
        YAxis yLeft = chart.getAxisLeft();
        yLeft.setDrawGridLines(true);
        yLeft.setDrawAxisLine(true);
        yLeft.setTextColor(Color.WHITE);
        yLeft.setDrawLabels(true);
        // With the forced count of 5 over 40 to 200, the labels fall at 40, 80, 120, 160 and 200.
        yLeft.setLabelCount(5, true);
        yLeft.setAxisMinimum(40);
        yLeft.setAxisMaximum(200);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    public static void initRealTimeSpeedChart(Context context, LineChart chart, int type)
    {
        chart.setNoDataText(context.getString(R.string.agps_chart_no_speed_data));
        chart.getDescription().setEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setMarker(new SpeedMarker(context));
        XAxis x = chart.getXAxis();
        x.setEnabled(false);
        YAxis yRight = chart.getAxisRight();
        yRight.setEnabled(false);
        YAxis yLeft = chart.getAxisLeft();
        yLeft.setDrawGridLines(true);
        yLeft.setDrawAxisLine(true);
        yLeft.setTextColor(Color.WHITE);
        yLeft.setDrawLabels(true);
        //这两种运动类型使用更大的速度量程
        if (type == 136 || type == 2)
        {
            // Five forced labels over 0 to 50 land every 12.5; the other branch puts four labels
            // over 0 to 20 at about 0, 6.67, 13.33 and 20.
            yLeft.setLabelCount(5, true);
            yLeft.setAxisMaximum(50);
        }
        else
        {
            yLeft.setLabelCount(4, true);
            yLeft.setAxisMaximum(20);
        }
        yLeft.setAxisMinimum(0);
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    public static LineData generateLineData(ArrayList<Entry> values, String title, int color)
    {
        // A null title is replaced because the string is passed on as the data set label.
        if (title == null)
            title = "";
        ColorsLineDataSet set = new ColorsLineDataSet(values, title);
        set.setDrawValues(false);
        // Draws a smoothed curve with no point values, circles or fill, so only the 2 px line is
        // visible.
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        // A colour of 0 leaves the data set's default colour in place.
        if (color != 0)
        {
            set.setColor(color);
        }
        set.setDrawCircles(false);
        set.setDrawCircleHole(false);
        set.setDrawFilled(false);
        set.setLineWidth(2f);
        set.setFormLineWidth(1f);
        set.setFormSize(15.f);
        set.setValueTextSize(9f);
        return new LineData(set);
    }
}
