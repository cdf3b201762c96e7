// Replacement for MPAndroidChart (not served here): a data set drawn as bars, each in getColor(its index).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /** Width of the bars' outline in dp; none by default. */
    public float getBarBorderWidth() {
        return 0f;
    }
}
