// Stand-in for AMap's Marker, not the real library: a marker on the plain map view, with an info window
// (its title and snippet) that a tap shows and hideInfoWindow() hides.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class Marker {
    private final MarkerOptions mOptions;
    private final Runnable mInvalidate;
    private boolean mInfoWindowShown;

    /** Made by AMap.addMarker; {@code invalidate} redraws the map view. */
    public Marker(MarkerOptions options, Runnable invalidate) {
        mOptions = options;
        mInvalidate = invalidate;
    }

    public LatLng getPosition() {
        return mOptions.position;
    }

    public String getTitle() {
        return mOptions.title;
    }

    public String getSnippet() {
        return mOptions.snippet;
    }

    public Bitmap getIconBitmap() {
        return mOptions.icon != null ? mOptions.icon.bitmap : null;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
        mInvalidate.run();
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
        mInvalidate.run();
    }
}
