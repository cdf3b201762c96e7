// Stand-in for AMap's MyLocationStyle, not the real library: the look and update interval of the my-location dot.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private int mRadiusFillColor;
    private int mStrokeColor;
    private long mInterval;

    public MyLocationStyle radiusFillColor(int color) {
        mRadiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        mInterval = interval;
        return this;
    }
}
