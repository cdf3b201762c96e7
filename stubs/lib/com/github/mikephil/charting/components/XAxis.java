// Replacement for MPAndroidChart (not served here): the x axis, with its labels above or below the chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Only TOP and BOTTOM here; MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
