// Replacement for MPAndroidChart (not served here): an axis: its range, its label positions and texts (through the value formatter) and how it is drawn.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
    };

    private ValueFormatter mValueFormatter;
    /** Read by the label computation; ChartUtility sets it by reflection to pass the cap of setLabelCount. */
    protected int mLabelCount = 6;
    private boolean mForceLabels;
    private boolean mCenterAxisLabels;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled;
    protected boolean mCustomAxisMin, mCustomAxisMax;
    protected float mAxisMinimum, mAxisMaximum = 1f;

    protected boolean mDrawGridLines = true, mDrawAxisLine = true, mDrawLabels = true;
    protected int mGridColor = Color.GRAY, mAxisLineColor = Color.GRAY;
    protected float mAxisLineWidth = 1f;
    protected DashPathEffect mGridDashPathEffect, mAxisLineDashPathEffect;

    /** Label values (mEntries, texts come from these) and where they are drawn (mCenteredEntries when centring). */
    public float[] mEntries = new float[0];
    public float[] mCenteredEntries = new float[0];
    public int mEntryCount;

    public void setValueFormatter(ValueFormatter f) {
        mValueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter != null ? mValueFormatter : DEFAULT_FORMATTER;
    }

    /** Between 2 and 25 labels; force puts exactly that many, evenly from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return mCenterAxisLabels && mEntryCount > 0;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** Takes the range from the data where no minimum or maximum was set. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (max == min) {
            if (!mCustomAxisMax) max += 1f;
            if (!mCustomAxisMin) min -= 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    /** Works out the label values between min and max. */
    public void computeLabels(float min, float max) {
        double range = Math.abs(max - min);
        double interval;
        int n;
        double first;
        if (mForceLabels) {
            interval = range / (mLabelCount - 1);
            first = min;
            n = mLabelCount;
        } else {
            interval = range / mLabelCount;
            if (mGranularityEnabled && interval < mGranularity) interval = mGranularity;
            if (interval <= 0) interval = 1;
            // one significant digit, and 10 instead of 6 to 9
            double mag = Math.pow(10, Math.floor(Math.log10(interval)));
            long digit = Math.round(interval / mag);
            interval = (digit > 5 ? 10 : digit) * mag;
            first = Math.ceil(min / interval) * interval;
            if (mCenterAxisLabels) first -= interval;
            n = Math.max(0, (int) Math.floor((max - first) / interval + 1e-6) + 1);
        }
        mEntryCount = n;
        mEntries = new float[n];
        mCenteredEntries = new float[n];
        for (int i = 0; i < n; i++) {
            mEntries[i] = (float) (first + i * interval);
            mCenteredEntries[i] = (float) (mEntries[i] + interval / 2);
        }
    }

    /** The text of label i: the formatter is given the label's own value, also where the label is centred. */
    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntryCount) return "";
        return getValueFormatter().getAxisLabel(mEntries[index], this);
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    public void enableAxisLineDashedLine(float lineLength, float spaceLength, float phase) {
        mAxisLineDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getAxisLineDashPathEffect() {
        return mAxisLineDashPathEffect;
    }

    /** No limit lines are ever added here, so there are none to remove. */
    public void removeAllLimitLines() {
    }

    /** No limit lines are ever added here, so where they would go does not matter. */
    public void setDrawLimitLinesBehindData(boolean enabled) {
    }
}
