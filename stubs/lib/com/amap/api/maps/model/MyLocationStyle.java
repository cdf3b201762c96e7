// Stand-in for AMap's MyLocationStyle, not the real library: the look and update interval of the my-location dot.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private int radiusFillColor;
    private int strokeColor;
    private long interval = 1000;

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public long getInterval() {
        return interval;
    }
}
