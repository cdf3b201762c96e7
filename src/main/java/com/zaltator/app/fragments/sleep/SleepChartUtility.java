/*
 * Static setup helpers that configure sleep bar and line charts for the day, week, month and year
 * views and for heart rate. The bar-chart initialisers first call a shared base routine for fonts,
 * colours, dashed grid and fixed zoom. Each then adds its own marker, x axis and y range. The day
 * chart has two axis layouts chosen by a SleepBarDataSet mode, and that mode must match the one
 * set on the data. A rating helper turns sleep minutes against a goal into one to five stars.
 */
package com.zaltator.app.fragments.sleep;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.NonNull;

import com.zaltator.app.fragments.chart.BalloonMarker;
import com.zaltator.app.fragments.chart.ChartUtility;
import com.zaltator.app.fragments.exercise.ExerciseUtility;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.shirajo.ctfit.R;

import java.util.ArrayList;

public class SleepChartUtility extends ChartUtility {
    /**
     * Marker for the day chart that shows the entry's own label text. A long press on the chart
     * removes the current highlight.
     */
    static class SleepDayMarker extends BalloonMarker {

        public SleepDayMarker(@NonNull Context context) {
            super(context);
        }

        @Override
        public void setChartView(Chart chart) {
            super.setChartView(chart);
            // The listener captures the chart, so it is attached only when a real chart is passed
            // in.
            if (chart != null) {
                // Long press clears the current highlight
                chart.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // When nothing is highlighted it returns false, so the long press is not
                        // consumed and other handlers still see it.
                        if (chart.valuesToHighlight()) {
                            chart.highlightValues(null);
                            return true;
                        }
                        return false;
                    }
                });
            }
        }

        @Override
        protected void updateContent(Entry e) {
            // For other entry types the text view is left as it was, keeping whatever it showed
            // before.
            if (e instanceof SleepStatusBarEntry) {
                String text = ((SleepStatusBarEntry) e).getMarkerLabel(getContext());
                mTextView.setText(text);
            }
        }
    }

    static class SleepHoursXAxisFormatter extends ValueFormatter {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // Forced labels fall at -0.5, 0.5, …, 16.5. Adding 0.5 before the int cast maps them
            // to 0 … 17, so the label at -0.5 reads as index 0.
            int number = (int)(value + 0.5f);
            String str = "";
            // Only indices 0 to 16 that divide by 3 get text, counted in hours from 20. For
            // example 0, 3, 6 and 15 give 20, 23, 2 and 11, because values of 24 or more wrap past
            // midnight. Every other position gets an empty label.
            if (number >= 0 && number < 17 && number%3 == 0) {
                number += 20;
                str = StringUtils.format("%d", number>=24 ? number - 24 : number);
            }
            return str;
        }
    }

    static class SleepMinutesXAxisFormatter extends ValueFormatter {
        private int sleep_start_hour = 20;

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // The value is minutes after sleep_start_hour. Only whole hours get a label: 60 gives
            // 21 and 240 gives 0, because 24 wraps to 0.
            int number = (int)value;
            String str = "";
            if (number%60 == 0) {
                int hour = sleep_start_hour + number/60;
                str = StringUtils.format("%d", hour>=24 ? hour - 24 : hour);
            }
            return str;
        }
    }

    /**
     * The bars sit at indices 0 to 16, and the ±0.5 margin keeps the outer bars fully inside.
     * Eighteen forced labels over a range of 17 give a step of exactly 1.
     */
    private static void initSleepHoursXAxis(BarChart chart) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setCenterAxisLabels(true);
        xAxis.setLabelCount(18, true);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(16.5f);
        xAxis.setValueFormatter(new SleepHoursXAxisFormatter());

    }

    /**
     * The 0–960 range is sixteen hours of minutes. Seventeen forced labels split it into steps of
     * 60, so each one lands on a whole hour.
     */
    private static void initSleepMinutesXAxis(BarChart chart) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setCenterAxisLabels(true);
        xAxis.setLabelCount(17, true);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(960);
        xAxis.setValueFormatter(new SleepMinutesXAxisFormatter());
    }

    /**
     * Shared by all bar-chart initialisers, and it must run before their own axis settings so
     * those can override it. The font is loaded from assets on each call.
     */
    private static void initSleepChartBase(Context context, @NonNull BarChart chart) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        chart.getXAxis().setTypeface(tf);
        chart.getAxisLeft().setTypeface(tf);
        chart.getAxisRight().setTypeface(tf);

        chart.setNoDataText(context.getString(R.string.sleep_no_data));
        chart.setNoDataTextColor(Color.parseColor("#000000"));
        chart.getDescription().setEnabled(false);
        chart.setFitBars(true);

        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);

        float extraOffset = 12f;
        chart.setExtraLeftOffset(extraOffset);
        chart.setExtraRightOffset(extraOffset);
        chart.getLegend().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setGridColor(Color.BLACK);
        xAxis.setAxisLineColor(Color.BLACK);

        float lineLength = 5.0f;
        float spaceLength = 5.0f;
        float phase = 5.0f;
        // Grid lines and the axis line use the same dash pattern: 5 drawn, 5 blank.
        xAxis.enableGridDashedLine(lineLength, spaceLength, phase);
        xAxis.enableAxisLineDashedLine(lineLength, spaceLength, phase);

        YAxis axisRight = chart.getAxisRight();
        axisRight.setDrawAxisLine(true);
        axisRight.setDrawLabels(true);
        axisRight.setDrawTopYLabelEntry(true);
        axisRight.setDrawZeroLine(true);
        axisRight.setDrawGridLines(true);
        axisRight.setGridColor(Color.BLACK);
        axisRight.setAxisLineColor(Color.BLACK);
        axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisRight.setTextColor(Color.BLACK);
    }

    /**
     * Any mode other than HOURS_MODE takes the minutes layout.
     */
    public static void initSleepDayChart(Context context, @NonNull BarChart chart, int mode) {
        initSleepChartBase(context, chart);
        SleepDayMarker marker = new SleepDayMarker(context);
        marker.setChartView(chart);
        chart.setMarker(marker);

        if (mode == SleepBarDataSet.HOURS_MODE) {
            initSleepHoursXAxis(chart);
            YAxis axisLeft = chart.getAxisLeft();
            axisLeft.setEnabled(false);
            // The left axis is hidden, but its 0–60 range still scales the bars, because a bar
            // data set depends on the left axis by default. The right axis copies the range so its
            // five labels (0, 15, 30, 45, 60) line up with the colour thresholds.
            axisLeft.setAxisMinimum(0);
            axisLeft.setAxisMaximum(60);

            YAxis axisRight = chart.getAxisRight();
            axisRight.setLabelCount(5, true);
            axisRight.setAxisMinimum(0);
            axisRight.setAxisMaximum(60);
        } else {
            initSleepMinutesXAxis(chart);
            YAxis axisLeft = chart.getAxisLeft();
            axisLeft.setEnabled(false);
            // Minutes mode hides both y axes, so bar heights on the 0–20 scale show no value
            // labels.
            axisLeft.setAxisMaximum(20);
            axisLeft.setAxisMinimum(0);

            YAxis axisRight = chart.getAxisRight();
            axisRight.setEnabled(false);
        }
    }

    /**
     * Heart-rate line chart. The x axis runs from 0 to 96 with 17 forced labels, a step of 6. The
     * y axis runs from 40 to 200 bpm with labels 40, 80, 120, 160 and 200. Dragging is on but
     * scaling is off.
     */
    public static void initSleepHrChart(Context context, @NonNull LineChart chart) {
        chart.setNoDataText(context.getString(R.string.heartrate_no_data));
        chart.setNoDataTextColor(Color.parseColor("#000000"));
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);

        BalloonMarker marker = new BalloonMarker(context);
        marker.setFormat("%.0f");
        marker.setSuffix(context.getText(R.string.unit_bpm));
        chart.setMarker(marker);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.BLACK);

        xAxis.setLabelCount(17, true);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(96);
        xAxis.setValueFormatter(new SleepXAxisFormatter());

        YAxis axisRight = chart.getAxisRight();
        axisRight.setEnabled(false);
        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setDrawGridLines(true);
        axisLeft.setDrawAxisLine(true);
        axisLeft.setTextColor(Color.BLACK);
        axisLeft.setDrawLabels(true);
        axisLeft.setAxisLineWidth(1f);
        axisLeft.setLabelCount(5, true);
        axisLeft.setAxisMinimum(40f);
        axisLeft.setAxisMaximum(200f);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    public static void setSleepHrData(@NonNull LineChart chart, @NonNull ArrayList<Entry> entries) {
        // If data already exists, only the first set's values are replaced, so its styling and the
        // gradient stay in place. The cast assumes that first set is a LineDataSet.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(entries);
            // The set recomputes its min and max first, then the chart data recomputes its own
            // from the sets.
            set1.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
        } else {
            LineDataSet set1 = new LineDataSet(entries, "");
            set1.setDrawValues(false);
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setHighLightColor(Color.BLACK);
            set1.setDrawCircles(false);
            set1.setDrawCircleHole(false);
            set1.setDrawFilled(false);
            set1.setLineWidth(2);
            set1.setFormLineWidth(1f);
            set1.setFormSize(15.f);
            set1.setValueTextSize(9f);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            // The gradient is applied only when the set is first created, not on later updates.
            ExerciseUtility.setLineChartGradient(chart);

            LineData data = new LineData(dataSets);
            chart.setData(data);
            chart.notifyDataSetChanged();
        }
        chart.invalidate();
    }

    /**
     * Example: 420 of 480 minutes gives 87.5, which rounds to 88 and earns 4 stars. A goal of 0
     * returns 0 to avoid dividing by zero. Negative totals fall through to 1 star.
     */
    public static int analysisSleepRating(int totalSleepMins, int goalSleepMins) {
        if (goalSleepMins == 0) return 0;

        int percent = Math.round(((float)totalSleepMins/goalSleepMins*100));
        // Because the percentage is capped, any total at or above the goal lands in the 5-star
        // branch.
        if (percent > 100) percent = 100;

        int stars;
        if (percent >= 100) {
            stars = 5;
        } else if (percent >= 80) {
            stars = 4;
        } else if (percent >= 60) {
            stars = 3;
        } else if (percent >= 40) {
            stars = 2;
        } else {
            stars = 1;
        }
        return stars;
    }

    /**
     * Week chart values are hours on a 0–15 scale, with six right-axis labels at 0, 3, 6, 9, 12
     * and 15. The marker shows one decimal place.
     */
    public static void initSleepWeekChart(Context context, @NonNull BarChart chart) {
        initSleepChartBase(context, chart);
        BalloonMarker marker = new BalloonMarker(context);
        marker.setFormat("%.1f");
        marker.setSuffix(context.getText(R.string.unit_hours_long));
        chart.setMarker(marker);

        initWeekXAxis(chart.getXAxis());

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setEnabled(false);
        axisLeft.setAxisMinimum(0);
        axisLeft.setAxisMaximum(15);

        YAxis axisRight = chart.getAxisRight();
        axisRight.setLabelCount(6, true);
        axisRight.setAxisMinimum(0);
        axisRight.setAxisMaximum(15);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    public static void initSleepMonthChart(Context context, @NonNull BarChart chart) {
        initSleepChartBase(context, chart);
        BalloonMarker marker = new BalloonMarker(context);
        marker.setFormat("%.1f");
        marker.setSuffix(context.getText(R.string.unit_hours_long));
        chart.setMarker(marker);

        // Only centring and the formatter are set here. Label count and range are left to the
        // library or to the data.
        XAxis xAxis = chart.getXAxis();
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new ChartUtility.MonthXAxisFormatter());

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setEnabled(false);
        axisLeft.setAxisMinimum(0);
        axisLeft.setAxisMaximum(15);

        YAxis axisRight = chart.getAxisRight();
        axisRight.setLabelCount(6, true);
        axisRight.setAxisMinimum(0);
        axisRight.setAxisMaximum(15);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    public static void initSleepYearChart(Context context, @NonNull BarChart chart) {
        initSleepChartBase(context, chart);
        BalloonMarker marker = new BalloonMarker(context);
        marker.setFormat("%.1f");
        marker.setSuffix(context.getText(R.string.unit_hours_long));
        chart.setMarker(marker);

        initYearXAxis(chart);

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setEnabled(false);
        axisLeft.setAxisMinimum(0);
        // Year values use a 0–400 scale, with five right-axis labels at 0, 100, 200, 300 and 400.
        axisLeft.setAxisMaximum(400);

        YAxis axisRight = chart.getAxisRight();
        axisRight.setLabelCount(5, true);
        axisRight.setSpaceTop(15f);
        axisRight.setAxisMinimum(0);
        axisRight.setAxisMaximum(400);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }
}
