/*
 * Draws MPAndroidChart line and bar charts into a canvas that records labels, vertical lines and
 * rectangles, and checks what lands where. draw() measures and lays out a chart at a fixed W × H,
 * then paints it once into a fresh RecordingCanvas, so each call gives an independent record. The
 * tests cover a scrolled line chart fed through a data-set list filled after LineData is built.
 * They also cover week and month bar labels centred between grid lines and on the bars, and a tap
 * that highlights a bar and drives a recording marker until the highlight is cleared.
 */
package com.github.mikephil.charting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chart replacement, set up and fed the way the app's chart utilities and fragments do. */
@RunWith(RobolectricTestRunner.class)
public class ChartReplacementTest {
    /**
     * Fixed chart size in pixels, used for measuring, layout and the recording bitmap, so
     * positions compare across draws.
     */
    private static final int W = 480, H = 320;

    /** Records what the chart draws: labels (x-axis ones are centred), vertical lines and filled rectangles. */
    private static class RecordingCanvas extends Canvas {
        /**
         * xLabels and xLabelX are parallel: the text and x of each non-empty centred label, in
         * draw order; yLabels takes all other text.
         */
        final List<String> xLabels = new ArrayList<>(), yLabels = new ArrayList<>();
        /**
         * verticals holds the x of each line drawn with equal start and end x.
         */
        final List<Float> xLabelX = new ArrayList<>(), verticals = new ArrayList<>();
        /**
         * rects and rectColors are parallel: bounds l, t, r, b of each drawRect call and its paint
         * colour.
         */
        final List<float[]> rects = new ArrayList<>();
        final List<Integer> rectColors = new ArrayList<>();

        RecordingCanvas() {
            // Backed by a W × H ARGB_8888 bitmap so the super calls draw onto real pixels.
            super(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Centre alignment separates x labels from y labels; empty centred texts are dropped
            // so that only real labels and their x positions are kept.
            if (paint.getTextAlign() == Paint.Align.CENTER) {
                if (!text.isEmpty()) {
                    xLabels.add(text);
                    xLabelX.add(x);
                }
            } else {
                yLabels.add(text);
            }
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            // Only lines with equal start and end x are kept, recorded by that x.
            if (x0 == x1) verticals.add(x0);
            super.drawLine(x0, y0, x1, y1, paint);
        }

        @Override
        public void drawRect(float l, float t, float r, float b, Paint paint) {
            rects.add(new float[]{l, t, r, b});
            rectColors.add(paint.getColor());
            super.drawRect(l, t, r, b, paint);
        }
    }

    /**
     * EXACTLY specs force the chart to W × H even outside a window, and layout at the origin gives
     * it those bounds before drawing.
     */
    private static RecordingCanvas draw(View chart) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, W, H);
        RecordingCanvas canvas = new RecordingCanvas();
        chart.draw(canvas);
        return canvas;
    }

    /**
     * Entry x is the index, so n values get x = 0 to n − 1.
     */
    private static ArrayList<Entry> entries(float... ys) {
        ArrayList<Entry> list = new ArrayList<>();
        for (int i = 0; i < ys.length; i++) list.add(new Entry(i, ys[i]));
        return list;
    }

    /** DetectionUtility / DetectionFragment with more than 7 measurements. */
    @Test
    public void lineDataTakesSetsAddedLaterAndTheViewMovesToTheLastMeasurements() {
        LineChart chart = new LineChart(RuntimeEnvironment.getApplication());
        String[] times = {"t0", "t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8", "t9"};
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(6, false);
        xAxis.setAxisMaximum(times.length - 1);
        // At most 7 − 0.999 = 6.001 x units fit in view. With the axis ending at 9 the window
        // starts near 2.999, so the whole-number labels shown are 3 to 9, seven in all.
        chart.setVisibleXRangeMaximum(7 - 0.999f);
        // Asks for the right end before any data exists; the labels asserted below show the view
        // still ends at the last measurement.
        chart.moveViewToX(Integer.MAX_VALUE);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int i = (int) value;
                // Values past the last time map to "", which the recording canvas drops.
                return i < times.length ? times[i] : "";
            }
        });
        chart.getAxisRight().setEnabled(false);
        // Five forced labels from 40 to 200 step by (200 − 40) / 4 = 40: 40, 80, 120, 160, 200.
        chart.getAxisLeft().setLabelCount(5, true);
        chart.getAxisLeft().setAxisMaximum(200);
        chart.getAxisLeft().setAxisMinimum(40);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // LineData is built on the still-empty list and the set is added to that list afterwards.
        // After setData, notifyDataChanged lets the data take in the late set, and the asserts
        // confirm it holds exactly that object.
        LineData data = new LineData(dataSets);
        // one colour only, and a getColor(int) that reads a third one (as ColorsLineDataSet): lines use getColor()
        LineDataSet set = new LineDataSet(entries(70, 72, 90, 88, 101, 95, 80, 77, 84, 99), "") {
            @Override
            public int getColor(int index) {
                // Only one colour is set, so mColors.get(2) would throw IndexOutOfBoundsException;
                // a draw that completes shows this method is not reached for the line.
                return mColors.get(2);
            }
        };
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setColors(new int[]{Color.RED});
        set.setDrawFilled(true);
        set.setDrawValues(false);
        dataSets.add(set);
        chart.setData(data);
        chart.getData().notifyDataChanged();

        assertEquals(1, chart.getData().getDataSetCount());
        assertSame(set, chart.getData().getDataSetByIndex(0));
        RecordingCanvas canvas = draw(chart);
        assertEquals(Arrays.asList("t3", "t4", "t5", "t6", "t7", "t8", "t9"), canvas.xLabels);
        assertEquals(Arrays.asList("40", "80", "120", "160", "200"), canvas.yLabels);
    }

    /** ChartUtility.initWeekXAxis and initMonthXAxis. */
    @Test
    public void weekAndMonthLabelsComeFromTheFormatterCentredOnTheBars() {
        String[] week = {"Mo", "Tu", "We", "Th", "Fr", "Sa", "Su"};
        BarChart chart = new BarChart(RuntimeEnvironment.getApplication());
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setCenterAxisLabels(true);
        xAxis.setLabelCount(8, true);
        // An axis from −0.5 to 6.5 with 8 forced labels spaces them 1 apart on the bar edges;
        // centring moves each label into the middle of its bar.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(6.5f);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Adding 0.5 before truncating maps a label value to its bar, e.g. 2.0 gives index
                // 2, "We"; indexes outside 0–6 return "" and are not recorded.
                int index = (int) (value + 0.5f);
                return index < 0 || index >= 7 ? "" : week[index];
            }
        });
        chart.getAxisLeft().setEnabled(false);
        // Bars are plotted against the left axis, the data set's default dependency, so it keeps
        // the 0–15 range while the right axis shows the labels.
        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisLeft().setAxisMaximum(15);
        // Six forced labels over 0–15 step by 3: 0, 3, 6, 9, 12, 15.
        chart.getAxisRight().setLabelCount(6, true);
        chart.getAxisRight().setAxisMinimum(0);
        chart.getAxisRight().setAxisMaximum(15);
        ArrayList<BarEntry> bars = new ArrayList<>();
        // Bar i has height i + 1, so the tallest, 7, stays inside the 0–15 range.
        for (int i = 0; i < 7; i++) bars.add(new BarEntry(i, i + 1));
        ArrayList<IBarDataSet> sets = new ArrayList<>();
        BarDataSet set = new BarDataSet(bars, "");
        set.setDrawValues(false);
        sets.add(set);
        BarData data = new BarData(sets);
        // Bars 0.7 units wide, centred on their x, leave a gap of 0.3 around each edge between
        // bars.
        data.setBarWidth(0.7f);
        chart.setData(data);

        RecordingCanvas canvas = draw(chart);
        assertEquals(Arrays.asList(week), canvas.xLabels);
        assertEquals(Arrays.asList("0", "3", "6", "9", "12", "15"), canvas.yLabels);
        for (int i = 0; i < 7; i++) {
            // The i-th and (i+1)-th vertical lines are taken to bound bar i; the label must sit
            // within 0.5 px of both their midpoint and the bar's centre.
            float between = (canvas.verticals.get(i) + canvas.verticals.get(i + 1)) / 2;
            float barCentre = (canvas.rects.get(i)[0] + canvas.rects.get(i)[2]) / 2;
            assertEquals(between, canvas.xLabelX.get(i), 0.5f);
            assertEquals(barCentre, canvas.xLabelX.get(i), 0.5f);
        }

        // a 30-day month: setLabelCount caps at 25, so the count is set through the field, as ChartUtility does
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int index = (int) (value + 0.5);
                // Only every third day gets text: indexes 0, 3, …, 27 become "1", "4", …, "28",
                // ten labels; all others are "" and dropped.
                return index < 0 || index >= 30 || index % 3 != 0 ? "" : Integer.toString(index + 1);
            }
        });
        // Kept for its forced flag. 31 labels over −0.5 to 29.5 put one on each of the 31 day
        // edges, 1 apart, once the count below is in place.
        xAxis.setLabelCount(31, true);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(29.5f);
        try {
            Field field = AxisBase.class.getDeclaredField("mLabelCount");
            field.setAccessible(true);
            field.setInt(xAxis, 31);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test rather than letting it draw with the
            // capped count.
            throw new AssertionError(e);
        }
        assertEquals(Arrays.asList("1", "4", "7", "10", "13", "16", "19", "22", "25", "28"), draw(chart).xLabels);
    }

    /** The marker of the bar charts; SleepDayMarker's long press clears the highlight. */
    @Test
    public void aTapHighlightsTheNearestBarAndTheMarkerShowsItsEntry() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BarChart chart = new BarChart(activity);
        // The chart sits in a resumed activity at W × H, so touch dispatch and main-looper work
        // act on a chart attached to a window.
        activity.setContentView(chart, new ViewGroup.LayoutParams(W, H));
        List<Entry> shown = new ArrayList<>();
        List<float[]> drawnAt = new ArrayList<>();
        // Marker that records each entry it is refreshed with and each point it is drawn at, with
        // zero offsets.
        chart.setMarker(new IMarker() {
            public MPPointF getOffset() {
                return new MPPointF();
            }

            public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
                return new MPPointF();
            }

            public void refreshContent(Entry e, Highlight highlight) {
                shown.add(e);
            }

            public void draw(Canvas canvas, float posX, float posY) {
                drawnAt.add(new float[]{posX, posY});
            }
        });
        chart.getXAxis().setAxisMinimum(-0.5f);
        chart.getXAxis().setAxisMaximum(3.5f);
        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisLeft().setAxisMaximum(60);
        ArrayList<BarEntry> bars = new ArrayList<>();
        float[] minutes = {40, 10, 35, 5};
        for (int i = 0; i < minutes.length; i++) bars.add(new BarEntry(i, minutes[i]));
        // coloured per bar from its value, as SleepBarDataSet does
        BarDataSet set = new BarDataSet(bars, "") {
            @Override
            public int getColor(int index) {
                // Colour picked by value: minutes {40, 10, 35, 5} give BLUE, GREEN, BLUE, GREEN,
                // since only 40 and 35 reach 30.
                return getEntryForIndex(index).getY() >= 30 ? mColors.get(0) : mColors.get(1);
            }
        };
        set.setColors(Color.BLUE, Color.GREEN);
        ArrayList<IBarDataSet> sets = new ArrayList<>();
        sets.add(set);
        chart.setData(new BarData(sets));
        shadowOf(Looper.getMainLooper()).idle();

        RecordingCanvas canvas = draw(chart);
        assertEquals(Arrays.asList(Color.BLUE, Color.GREEN, Color.BLUE, Color.GREEN), canvas.rectColors);
        assertFalse(chart.valuesToHighlight());
        // Nothing is highlighted yet, so drawing did not refresh the marker.
        assertTrue(shown.isEmpty());

        float[] bar = canvas.rects.get(2);
        // The tap aims at the centre of bar 2, 2 px above its bottom edge bar[3], so it falls
        // inside the bar.
        float x = (bar[0] + bar[2]) / 2, y = bar[3] - 2;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart make a tap; idle() then runs any work it
        // posted.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chart.valuesToHighlight());

        // The highlight shows on the next draw. The marker is refreshed once with entry (2, 35)
        // and drawn at the tap's x and the bar's top, bar[1].
        draw(chart);
        assertEquals(1, shown.size());
        assertEquals(2f, shown.get(0).getX(), 0f);
        assertEquals(35f, shown.get(0).getY(), 0f);
        assertEquals(x, drawnAt.get(0)[0], 0.5f);
        assertEquals(bar[1], drawnAt.get(0)[1], 0.5f);

        // Passing null clears every highlight, so the following draw leaves the marker untouched
        // and shown stays at one entry.
        chart.highlightValues(null);
        assertFalse(chart.valuesToHighlight());
        draw(chart);
        assertEquals(1, shown.size());
    }
}
