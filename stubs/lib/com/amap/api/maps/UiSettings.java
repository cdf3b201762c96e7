// Stand-in for AMap's UiSettings, not the real library: keeps the control switches the app sets.
package com.amap.api.maps;

public final class UiSettings {
    private boolean mMyLocationButtonEnabled;
    private boolean mZoomControlsEnabled = true;
    private int mLogoBottomMargin;

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setLogoBottomMargin(int margin) {
        mLogoBottomMargin = margin;
    }
}
