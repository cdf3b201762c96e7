/*
 * Overrides the per-point colour of a line chart data set. Each point takes one of the first three
 * set colours by its y value: below 100, from 100 up to 120, and 120 or more, so at least three
 * colours must be set.
 */
package com.zaltator.app.fragments.exercise;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class ColorsLineDataSet extends LineDataSet {
    private static final String TAG = "ColorsLineDataSet";

    public ColorsLineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public int getColor(int index) {
        Entry entry = this.getEntryForIndex(index);
        float val = entry.getY();

        if (val < 100.0f) {
            return mColors.get(0);
        }
        if ((val >= 100.0f)&&(val < 120.0f)) {
            return mColors.get(1);
        }
        return mColors.get(2);
    }

}
