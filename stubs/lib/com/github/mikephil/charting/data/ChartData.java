// Replacement for MPAndroidChart (not served here): the data sets of a chart, kept in the caller's list (sets added to it later count too), with their joint bounds.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

public abstract class ChartData<T> {
    protected final List<T> mDataSets;
    private float mXMin, mXMax, mYMin, mYMax;

    protected ChartData(List<T> dataSets) {
        mDataSets = dataSets;
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    /** Every data set here is a DataSet; this is the set at index as such. */
    public DataSet<?> getSet(int index) {
        return (DataSet<?>) mDataSets.get(index);
    }

    /** Recomputes the joint bounds of the sets (0 when there are no entries). */
    public void notifyDataChanged() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (int i = 0; i < mDataSets.size(); i++) {
            DataSet<?> set = getSet(i);
            if (set.getEntryCount() == 0) continue;
            mXMin = Math.min(mXMin, set.getXMin());
            mXMax = Math.max(mXMax, set.getXMax());
            mYMin = Math.min(mYMin, set.getYMin());
            mYMax = Math.max(mYMax, set.getYMax());
        }
        // With no entries the bounds are 0 here; MPAndroidChart leaves them at Float.MAX_VALUE and
        // -Float.MAX_VALUE.
        if (mXMin > mXMax) mXMin = mXMax = mYMin = mYMax = 0f;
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

    public void setValueTextSize(float size) {
        for (int i = 0; i < mDataSets.size(); i++) getSet(i).setValueTextSize(size);
    }

    public void setValueTypeface(Typeface tf) {
        for (int i = 0; i < mDataSets.size(); i++) getSet(i).setValueTypeface(tf);
    }
}
