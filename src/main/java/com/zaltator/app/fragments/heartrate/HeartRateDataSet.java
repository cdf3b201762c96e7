/*
 * Heart-rate chart series type whose getColor passes the inherited per-index color through
 * unchanged; HeartRateFragment casts the chart's first data set to it.
 */
package com.zaltator.app.fragments.heartrate;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class HeartRateDataSet extends LineDataSet {

    private static final String TAG = "HeartRateDataSet";

    public HeartRateDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public int getColor(int index) {

        int color = super.getColor(index);

        return color;
    }
}
