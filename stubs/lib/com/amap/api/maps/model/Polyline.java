// Stand-in for AMap's Polyline, not the real library: a line on the plain map view until remove() takes it off.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final PolylineOptions mOptions;
    private final List<Polyline> mOwner;
    private final Runnable mInvalidate;

    /** Made by AMap.addPolyline, which lists it in {@code owner}; {@code invalidate} redraws the map view. */
    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable invalidate) {
        mOptions = options;
        mOwner = owner;
        mInvalidate = invalidate;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mOptions.points);
    }

    public float getWidth() {
        return mOptions.width;
    }

    public int getColor() {
        return mOptions.color;
    }

    public void remove() {
        if (mOwner.remove(this)) {
            mInvalidate.run();
        }
    }
}
