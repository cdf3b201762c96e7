// Stand-in for AMap's CameraUpdateFactory, not the real library: makes the camera moves that AMap.moveCamera applies.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(null, amount);
    }
}
