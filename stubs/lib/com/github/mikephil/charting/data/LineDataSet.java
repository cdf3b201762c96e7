// Replacement for MPAndroidChart (not served here): a data set drawn as one line in its first colour, straight or smoothed, with circles and a fill if asked.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Keeps the line's drawing settings as plain fields: each setter stores its argument with no range
 * check and its getter returns it, while entries, colours and bounds come from DataSet through the
 * constructor; Mode offers only LINEAR and CUBIC_BEZIER, where MPAndroidChart also has STEPPED and
 * HORIZONTAL_BEZIER.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private Mode mMode = Mode.LINEAR;
    private boolean mDrawCircles = true, mDrawCircleHole = true, mDrawFilled;
    private float mCircleRadius = 4f, mCircleHoleRadius = 2f, mLineWidth = 1f;
    private int mCircleColor = Color.rgb(140, 234, 255), mCircleHoleColor = Color.WHITE;
    private int mFillColor = Color.rgb(140, 234, 255), mFillAlpha = 85;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleHoleColor(int color) {
        mCircleHoleColor = color;
    }

    public int getCircleHoleColor() {
        return mCircleHoleColor;
    }

    public void setCircleHoleRadius(float radius) {
        mCircleHoleRadius = radius;
    }

    public float getCircleHoleRadius() {
        return mCircleHoleRadius;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawFilled(boolean enabled) {
        mDrawFilled = enabled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }
}
