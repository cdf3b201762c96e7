/*
 * Static setup helpers that style MPAndroidChart bar charts for sport data at day, week, month and
 * year scale. Each variant first runs the shared base styling, then adds a balloon marker with its
 * own number format and unit, an x-axis labelling scheme and a fixed y range. initIntervalChart
 * picks the week, month or year variant from a DateBar mode, while the day setup is public on its
 * own.
 */
package com.zaltator.app.fragments.sport;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import androidx.annotation.NonNull;

import com.zaltator.app.fragments.chart.BalloonMarker;
import com.zaltator.app.fragments.chart.ChartUtility;
import com.zaltator.app.widgets.DateBar;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.shirajo.ctfit.R;

public class SportChartUtility extends ChartUtility {

    /**
     * Applies the look shared by all variants: bundled font on all three axes, no description or
     * legend, no zoom or drag, a black dashed x grid and a visible right axis outside the chart;
     * the variants then set axis ranges and formatters on top of this.
     */
    private static void initSportChartBase(Context context, BarChart chart) {
        // Loads the font from the app assets again on every call.
        Typeface mTypeface = Typeface.createFromAsset(context.getAssets(),"OpenSans-Regular.ttf");
        chart.getXAxis().setTypeface(mTypeface);
        chart.getAxisLeft().setTypeface(mTypeface);
        chart.getAxisRight().setTypeface(mTypeface);


        //chart basic
        chart.setNoDataText(context.getString(R.string.sport_no_data));
        chart.setNoDataTextColor(Color.parseColor("#000000"));
        chart.getDescription().setEnabled(false);       //描述
        chart.setFitBars(true);                          // make the x-axis fit exactly all bars
        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);                    //禁止手势缩放
        chart.setDragEnabled(false);                     //禁止拖动
        chart.setExtraLeftOffset(12);
        chart.setExtraRightOffset(12);
        chart.getLegend().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //xAxis
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setGridColor(Color.BLACK);
        xAxis.setAxisLineColor(Color.BLACK);
        xAxis.enableGridDashedLine(5, 5, 5);
        xAxis.enableAxisLineDashedLine(5, 5, 5);
        // Centering shifts each label half an interval so it sits between grid lines, under a bar
        // rather than on a boundary.
        xAxis.setCenterAxisLabels(true);


        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawLabels(true);
        rightAxis.setDrawTopYLabelEntry(true);
        rightAxis.setDrawZeroLine(true);
        rightAxis.setDrawGridLines(true);
        rightAxis.setGridColor(Color.BLACK);
        rightAxis.setAxisLineColor(Color.BLACK);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.setTextColor(Color.BLACK);
    }

    public static void initSportDayChart(Context context, BarChart chart) {
        initSportChartBase(context, chart);

        //marker
        BalloonMarker mv = new BalloonMarker(context);
        mv.setFormat("%.0f");
        mv.setSuffix(context.getText(R.string.unit_steps));
        chart.setMarker(mv);

        XAxis xAxis = chart.getXAxis();
        // The x range runs from -0.5 to 23.5 so each of the 24 hourly bars, at x 0 to 23, gets a
        // full unit of width; forcing 25 labels puts one on every unit boundary.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(24 - 0.5f);
        xAxis.setLabelCount(24 + 1, true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Adding 0.5 maps a boundary value to a whole hour: -0.5 gives 0 and prints "0",
                // 2.5 gives 3 and prints "3", 3.5 gives 4 and prints nothing, and 23.5 gives 24,
                // which is out of range, so only every third hour is labelled.
                int index = (int) (value + 0.5f);
                if (index >= 0 && index < 24) {
                    if (index % 3 == 0) {
                        return Integer.toString(index);
                    }
                }
                return "";
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);
        // The disabled left axis keeps the same 0 to 8000 range as the right one so the visible
        // right labels agree with bars plotted against either axis.
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(8000);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setAxisMinimum(0);
        rightAxis.setAxisMaximum(8000);
        // Five forced labels over 0 to 8000 fall every 2000 steps.
        rightAxis.setLabelCount(5, true);
    }


    // dateBarMode: 1 = week, 2 = month, 3 = year
    public static void initIntervalChart(int dateBarMode, Context context, BarChart barChart) {
        // Any mode other than the three DateBar constants leaves the chart untouched.
        if (dateBarMode == DateBar.WEEK_MODE) {
            initSportWeekChart(context, barChart);
        } else if (dateBarMode == DateBar.MONTH_MODE) {
            initSportMonthChart(context, barChart);
        } else if (dateBarMode == DateBar.YEAR_MODE) {
            initSportYearChart(context, barChart);
        }
    }

    private static void initSportWeekChart(Context context, BarChart chart) {
        initSportChartBase(context, chart);

        //marker
        BalloonMarker mv = new BalloonMarker(context);
        mv.setFormat("%.2f");
        mv.setSuffix(context.getText(R.string.unit_km));
        chart.setMarker(mv);

        XAxis xAxis = chart.getXAxis();
        initWeekXAxis(xAxis);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(15);

        YAxis rightAxis = chart.getAxisRight();
        // Six forced labels over 0 to 15 give one every 3 km; the month chart uses the same range.
        rightAxis.setLabelCount(6, true);
        rightAxis.setAxisMinimum(0);
        rightAxis.setAxisMaximum(15);

    }

    private static void initSportMonthChart(Context context, @NonNull BarChart chart) {
        initSportChartBase(context, chart);

        //marker
        BalloonMarker mv = new BalloonMarker(context);
        mv.setFormat("%.2f");
        mv.setSuffix(context.getText(R.string.unit_km));
        chart.setMarker(mv);

        XAxis xAxis = chart.getXAxis();
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new MonthXAxisFormatter());

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(15);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setLabelCount(6, true);
        rightAxis.setAxisMinimum(0);
        rightAxis.setAxisMaximum(15);

    }

    private static void initSportYearChart(Context context, @NonNull BarChart chart) {
        initSportChartBase(context, chart);

        //marker
        BalloonMarker mv = new BalloonMarker(context);
        mv.setFormat("%.2f");
        mv.setSuffix(context.getText(R.string.unit_km));
        chart.setMarker(mv);

        initYearXAxis(chart);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(400);

        YAxis rightAxis = chart.getAxisRight();
        // Five forced labels over 0 to 400 give one label every 100 km.
        rightAxis.setLabelCount(5, true);
        rightAxis.setAxisMinimum(0);
        rightAxis.setAxisMaximum(400);
    }

}
