/*
 * Static helpers that set up MPAndroidChart axes. They apply one asset typeface to all three axes
 * of bar and line charts, and they configure the x axis for week (7 slots), month (xCount slots)
 * and year (12 slots) views. Slot i sits at integer i, and the axis spans -0.5 to n - 0.5, so each
 * bar gets a full unit of width. The label formatters round a label position to the nearest slot
 * and return an empty string outside the slot range.
 */
package com.zaltator.app.fragments.chart;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.NonNull;

import com.zaltator.app.utils.CalendarUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.lang.reflect.Field;

public class ChartUtility {

    // 特殊图表坐标填充
    protected static final int EXTRA_OFFSET_LEFT = 12;
    protected static final int EXTRA_OFFSET_RIGHT = 12;

    /** 所有图表动画参数（type: Y） */
    public static final int CHART_ANIMATE_Y =700 ;

    /**
     * 初始化一般图表样式
     */
    protected static void initGeneralChart(Context context, BarChart chart) {
        // The font is loaded from the app's assets on each call, so the asset must be present.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        XAxis xAxis = chart.getXAxis();
        xAxis.setTypeface(tf);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(tf);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTypeface(tf);
    }

    protected static void initGeneralChart(Context context, LineChart chart) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        XAxis xAxis = chart.getXAxis();
        xAxis.setTypeface(tf);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(tf);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTypeface(tf);
    }

    /**
     * 周数据 X 轴样式
     */
    protected static void initWeekXAxis(XAxis xAxis) {
        // Eight forced labels over -0.5 to 6.5 mark the boundaries of the seven slots; centring
        // moves each label halfway between boundaries, onto slots 0 to 6.
        xAxis.setCenterAxisLabels(true);
        xAxis.setLabelCount(8, true);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(6.5f);
        xAxis.setGranularity(1f);

        // 周数据的 X Axis Label 格式
        xAxis.setValueFormatter(new WeekXAxisFormatter());
    }

    public static void initMonthXAxis(@NonNull BarChart chart, int xCount) {
        XAxis xAxis = chart.getXAxis();
        // For xCount 31 the axis runs from -0.5 to 30.5 with 32 labels requested.
        xAxis.setLabelCount(xCount + 1, true);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(xCount - 0.5f);
        // setLabelCount caps the count, so the field is set directly
        try {
            // Writing the field directly, e.g. 32 for a 31-day month, bypasses that cap; if the
            // lookup fails, the stack trace is printed and the capped count stays.
            Field field = AxisBase.class.getDeclaredField("mLabelCount");
            field.setAccessible(true);
            field.setInt(xAxis, xCount+1);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected static void initYearXAxis(@NonNull BarChart chart) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setLabelCount(13, true);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(11.5f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Adding 0.5 before truncating rounds to the nearest slot, so 3.0 and 2.6 both
                // give index 3 and the label "4", which numbers the months 1 to 12.
                int index = (int) (value + 0.5f);
                if (index < 0 || index >= 12) {
                    return "";
                }
                return Integer.toString(index + 1);
            }
        });
    }


    public static class WeekXAxisFormatter extends ValueFormatter {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // Same rounding as the year axis; index 0 to 6 picks from SHORT_WEEK_SYMBOLS, which
            // therefore needs at least seven entries in slot order.
            int index = (int) (value + 0.5f);
            if (index < 0 || index >= 7) {
                return "";
            }
            return CalendarUtils.SHORT_WEEK_SYMBOLS[index];
        }
    }

    public static class MonthXAxisFormatter extends ValueFormatter {
        /**
         * Upper bound on the day index; positions at or past it get no label.
         */
        int days = 30;

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            int index = (int) (value + 0.5);
            // Only every third day is labelled: indices 0, 3 and 6 show "1", "4" and "7", while
            // index 29 shows nothing.
            if (index < 0 || index >= days || index % 3 != 0) {
                return "";
            }
            return Integer.toString(index + 1);
        }
    }
}
