// Replacement for MPAndroidChart (not served here): the chart view, keeping its data, axes, marker and highlights and drawing them plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Utils;

/**
 * onDraw draws the axes with their formatted labels, the data (drawData of the subclass) and the marker over the
 * highlighted values; a tap highlights the nearest value and a drag moves a narrowed x range. Every data set is plotted
 * against the left axis' range.
 */
public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    /**
     * Every value text is formatted by this default formatter, whatever formatter a data set was
     * given, unlike MPAndroidChart, which formats with the set's own value formatter.
     */
    private static final ValueFormatter VALUE_FORMATTER = new ValueFormatter() {
    };

    protected T mData;
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = Color.rgb(247, 189, 51);
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    private final DataRenderer mRenderer = new DataRenderer();
    private IMarker mMarker;
    private Highlight[] mIndicesToHighlight;
    private boolean mTouchEnabled = true, mDragEnabled = true, mDrawGridBackground;
    private float mExtraLeft, mExtraRight, mExtraBottom;
    private float mVisibleXRangeMax = Float.MAX_VALUE;
    /** Left end of the x range asked for by moveViewToX or a drag (NaN: the axis minimum). */
    private float mViewX = Float.NaN;

    /** The area the data is drawn in, and the x range shown in it. */
    protected final RectF mContent = new RectF();
    protected float mViewMin, mViewRange = 1f;
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownX, mDownY, mLastX;
    private boolean mDragged;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.init(context);
        setWillNotDraw(false);
        setClickable(true);
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public DataRenderer getRenderer() {
        return mRenderer;
    }

    /** Sets the data (null: none, the no-data text shows) and drops the highlights of the old data. */
    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** Takes in changed data: its bounds and the axes' ranges from them. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
            calcMinMax();
        }
        invalidate();
    }

    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    /** No animation here: the chart is just drawn again. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** No animation here: the chart is just drawn again. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** This chart never zooms. */
    public void setPinchZoom(boolean enabled) {
    }

    /** This chart never zooms. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** This chart never zooms. */
    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setExtraLeftOffset(float dp) {
        mExtraLeft = dp;
    }

    public void setExtraRightOffset(float dp) {
        mExtraRight = dp;
    }

    public void setExtraBottomOffset(float dp) {
        mExtraBottom = dp;
    }

    /** Shows at most this much of the x range at once. */
    public void setVisibleXRangeMaximum(float range) {
        mVisibleXRangeMax = range;
        invalidate();
    }

    /** Shows the x range from x on (as far as the axis goes). */
    public void moveViewToX(float x) {
        mViewX = x;
        invalidate();
    }

    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    /**
     * Child views are never laid out here, unlike MPAndroidChart, which lays each child out over
     * the whole chart.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    protected static float dp(float value) {
        return Utils.convertDpToPixel(value);
    }

    protected float toPixelX(float x) {
        return mContent.left + (x - mViewMin) / mViewRange * mContent.width();
    }

    /** Where y lies, on the left axis, the one the data sets depend on. */
    protected float toPixelY(float y) {
        return toPixelY(mAxisLeft, y);
    }

    private float toPixelY(YAxis axis, float y) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return mContent.bottom - (y - axis.getAxisMinimum()) / (range == 0 ? 1 : range) * mContent.height();
    }

    protected boolean inX(float px) {
        return px >= mContent.left - 0.5f && px <= mContent.right + 0.5f;
    }

    protected abstract void drawData(Canvas canvas);

    /** Marks a highlighted entry in the data area; nothing by default. */
    protected void drawHighlight(Canvas canvas, Highlight h, Entry e) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            mTextPaint.setColor(mNoDataTextColor);
            mTextPaint.setTypeface(null);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(dp(12));
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        layoutContent();
        if (mDrawGridBackground) {
            mAxisPaint.setStyle(Paint.Style.FILL);
            mAxisPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mAxisPaint);
        }
        // The legend and the description are kept but never drawn here, unlike MPAndroidChart,
        // which draws both when they are enabled.
        drawXAxis(canvas);
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        int save = canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas);
        if (valuesToHighlight()) {
            for (Highlight h : mIndicesToHighlight) {
                Entry e = entryFor(h);
                if (e != null) drawHighlight(canvas, h, e);
            }
        }
        canvas.restoreToCount(save);
        if (mMarker != null && valuesToHighlight()) {
            for (Highlight h : mIndicesToHighlight) {
                Entry e = entryFor(h);
                float px = e == null ? 0 : toPixelX(e.getX());
                if (e == null || !inX(px)) continue;
                mMarker.refreshContent(e, h);
                mMarker.draw(canvas, px, toPixelY(e.getY()));
            }
        }
    }

    /** Places the data area within the offsets and the axes' labels, and the x range shown in it. */
    private void layoutContent() {
        mTextPaint.setTextSize(dp(10));
        float textHeight = mTextPaint.getFontSpacing();
        float left = dp(5 + mExtraLeft) + yLabelsWidth(mAxisLeft);
        float right = getWidth() - dp(5 + mExtraRight) - yLabelsWidth(mAxisRight);
        float top = dp(5) + textHeight / 2;
        float bottom = getHeight() - dp(5 + mExtraBottom) - textHeight / 2;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom -= textHeight + dp(4);
            else top += textHeight + dp(4);
        }
        mContent.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));

        float min = mXAxis.getAxisMinimum();
        float range = mXAxis.getAxisMaximum() - min;
        mViewRange = Math.min(range, mVisibleXRangeMax);
        if (mViewRange <= 0) mViewRange = 1f;
        float x = Float.isNaN(mViewX) ? min : mViewX;
        mViewMin = Math.max(min, Math.min(x, min + range - mViewRange));
        mXAxis.computeLabels(mViewMin, mViewMin + mViewRange);
    }

    /** Works out the labels of a y axis; returns the room they take beside the data area. */
    private float yLabelsWidth(YAxis axis) {
        if (!axis.isEnabled()) return 0;
        axis.computeLabels(axis.getAxisMinimum(), axis.getAxisMaximum());
        if (!axis.isDrawLabelsEnabled() || axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART) return 0;
        textStyle(axis, Paint.Align.LEFT);
        float width = 0;
        for (int i = 0; i < axis.mEntryCount; i++) width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(i)));
        return width + dp(6);
    }

    private void textStyle(ComponentBase c, Paint.Align align) {
        mTextPaint.setColor(c.getTextColor());
        mTextPaint.setTypeface(c.getTypeface());
        mTextPaint.setTextAlign(align);
        mTextPaint.setTextSize(dp(10));
    }

    private void lineStyle(int color, float widthDp, PathEffect effect) {
        mAxisPaint.setStyle(Paint.Style.STROKE);
        mAxisPaint.setColor(color);
        mAxisPaint.setStrokeWidth(dp(widthDp));
        mAxisPaint.setPathEffect(effect);
    }

    /** Grid lines at the labels' values, labels at their (centred) positions. */
    private void drawXAxis(Canvas c) {
        XAxis ax = mXAxis;
        if (!ax.isEnabled()) return;
        boolean bottom = ax.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (ax.isDrawGridLinesEnabled()) {
            lineStyle(ax.getGridColor(), 1f, ax.getGridDashPathEffect());
            for (int i = 0; i < ax.mEntryCount; i++) {
                float px = toPixelX(ax.mEntries[i]);
                if (inX(px)) c.drawLine(px, mContent.top, px, mContent.bottom, mAxisPaint);
            }
        }
        if (ax.isDrawAxisLineEnabled()) {
            float y = bottom ? mContent.bottom : mContent.top;
            lineStyle(ax.getAxisLineColor(), ax.getAxisLineWidth(), ax.getAxisLineDashPathEffect());
            c.drawLine(mContent.left, y, mContent.right, y, mAxisPaint);
        }
        if (ax.isDrawLabelsEnabled()) {
            textStyle(ax, Paint.Align.CENTER);
            float y = bottom ? mContent.bottom + dp(4) - mTextPaint.ascent() : mContent.top - dp(4) - mTextPaint.descent();
            float[] positions = ax.isCenterAxisLabelsEnabled() ? ax.mCenteredEntries : ax.mEntries;
            for (int i = 0; i < ax.mEntryCount; i++) {
                float px = toPixelX(positions[i]);
                if (inX(px)) c.drawText(ax.getFormattedLabel(i), px, y, mTextPaint);
            }
        }
    }

    private void drawYAxis(Canvas c, YAxis ax, boolean left) {
        if (!ax.isEnabled()) return;
        if (ax.isDrawGridLinesEnabled()) {
            lineStyle(ax.getGridColor(), 1f, ax.getGridDashPathEffect());
            for (int i = 0; i < ax.mEntryCount; i++) {
                float py = toPixelY(ax, ax.mEntries[i]);
                c.drawLine(mContent.left, py, mContent.right, py, mAxisPaint);
            }
        }
        if (ax.isDrawZeroLineEnabled() && ax.getAxisMinimum() <= 0 && ax.getAxisMaximum() >= 0) {
            lineStyle(ax.getGridColor(), 1f, null);
            float py = toPixelY(ax, 0f);
            c.drawLine(mContent.left, py, mContent.right, py, mAxisPaint);
        }
        float x = left ? mContent.left : mContent.right;
        if (ax.isDrawAxisLineEnabled()) {
            lineStyle(ax.getAxisLineColor(), ax.getAxisLineWidth(), ax.getAxisLineDashPathEffect());
            c.drawLine(x, mContent.top, x, mContent.bottom, mAxisPaint);
        }
        if (ax.isDrawLabelsEnabled()) {
            boolean toTheLeft = left == (ax.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            textStyle(ax, toTheLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float tx = toTheLeft ? x - dp(3) : x + dp(3);
            float dy = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
            int count = ax.isDrawTopYLabelEntryEnabled() ? ax.mEntryCount : ax.mEntryCount - 1;
            for (int i = 0; i < count; i++) {
                c.drawText(ax.getFormattedLabel(i), tx, toPixelY(ax, ax.mEntries[i]) + dy, mTextPaint);
            }
        }
    }

    /** Draws a data value's text centred at x, with its baseline at y. */
    protected void drawValue(Canvas c, DataSet<?> set, float value, float x, float y) {
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTypeface(set.getValueTypeface());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        c.drawText(VALUE_FORMATTER.getFormattedValue(value), x, y, mTextPaint);
    }

    /** The entry of the highlight's data set nearest to its x. */
    protected Entry entryFor(Highlight h) {
        if (h == null || mData == null || h.getDataSetIndex() >= mData.getDataSetCount()) return null;
        DataSet<?> set = mData.getSet(h.getDataSetIndex());
        Entry best = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (best == null || Math.abs(e.getX() - h.getX()) < Math.abs(best.getX() - h.getX())) best = e;
        }
        return best;
    }

    /** Highlights the value nearest in x to the touched point (nearest in y among equals). */
    private void highlightTouched(float px, float py) {
        if (mData == null || mContent.width() <= 0) return;
        float x = mViewMin + (px - mContent.left) / mContent.width() * mViewRange;
        Highlight best = null;
        float bestDx = 0, bestDy = 0;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            DataSet<?> set = mData.getSet(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(e.getX() - x), dy = Math.abs(toPixelY(e.getY()) - py);
                if (best == null || dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = new Highlight(e.getX(), e.getY(), s);
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        highlightValues(best == null ? null : new Highlight[]{best});
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = ev.getX();
            mDownY = ev.getY();
            mDragged = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) mDragged = true;
            // A drag stops where the finger lifts, with no deceleration after a fling as
            // MPAndroidChart has by default.
            if (mDragged && mDragEnabled && mData != null && mContent.width() > 0) {
                mViewX = mViewMin - (ev.getX() - mLastX) / mContent.width() * mViewRange;
                mLastX = ev.getX();
                invalidate();
            }
        }
        return super.onTouchEvent(ev);
    }

    /** A tap (not a drag, not a long press) highlights the value under it. */
    @Override
    public boolean performClick() {
        if (!mDragged) highlightTouched(mDownX, mDownY);
        return super.performClick();
    }
}
