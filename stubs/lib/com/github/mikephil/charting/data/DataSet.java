// Replacement for MPAndroidChart (not served here): a list of entries with its colours and value texts; keeps its x/y bounds.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    protected List<T> mValues;
    protected List<Integer> mColors = new ArrayList<>();
    private boolean mDrawValues = true;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 9f;
    private Typeface mValueTypeface;
    private int mHighLightColor = Color.rgb(255, 187, 115);
    private float mXMin, mXMax, mYMin, mYMax;

    public DataSet(List<T> values, String label) {
        mValues = values != null ? values : new ArrayList<T>();
        mColors.add(Color.rgb(140, 234, 255));
        notifyDataSetChanged();
    }

    public void setValues(List<T> values) {
        mValues = values;
        notifyDataSetChanged();
    }

    /** Recomputes the bounds after the entries changed. */
    public void notifyDataSetChanged() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (T e : mValues) {
            mXMin = Math.min(mXMin, e.getX());
            mXMax = Math.max(mXMax, e.getX());
            mYMin = Math.min(mYMin, e.getY());
            mYMax = Math.max(mYMax, e.getY());
        }
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    /** The colour of entry index: the colours repeat over the entries. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    /** The first colour, the one a whole line is drawn with. */
    public int getColor() {
        return mColors.get(0);
    }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int c : colors) mColors.add(c);
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTypeface(Typeface tf) {
        mValueTypeface = tf;
    }

    public Typeface getValueTypeface() {
        return mValueTypeface;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    /** The legend form's line width: the legend (with the set's label) is off everywhere here. */
    public void setFormLineWidth(float width) {
    }

    /** The legend form's size: the legend (with the set's label) is off everywhere here. */
    public void setFormSize(float size) {
    }
}
