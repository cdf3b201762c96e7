// Replacement for MPAndroidChart (not served here): a y axis (left or right), with room above the data where no maximum is set.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean mDrawTopYLabelEntry = true;
    private boolean mDrawZeroLine;
    private float mSpaceTop = 10f;

    public void setPosition(YAxisLabelPosition pos) {
        mPosition = pos;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        mDrawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return mDrawTopYLabelEntry;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }

    /** Room above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomAxisMax) dataMax += Math.abs(dataMax - dataMin) * mSpaceTop / 100f;
        super.calculate(dataMin, dataMax);
    }
}
