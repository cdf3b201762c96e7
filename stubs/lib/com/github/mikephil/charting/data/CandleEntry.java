// Replacement for MPAndroidChart (not served here): an entry with a high value (the markers show the high of such entries).
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private final float mHigh;

    /**
     * Takes only the high, which is also y; MPAndroidChart's CandleEntry takes high, low, open and
     * close, with y set to (high + low) / 2.
     */
    public CandleEntry(float x, float high) {
        super(x, high);
        mHigh = high;
    }

    public float getHigh() {
        return mHigh;
    }
}
