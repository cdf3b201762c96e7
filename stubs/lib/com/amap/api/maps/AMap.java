// Stand-in for AMap's AMap (the Gaode map controller), not the real library: keeps the camera, markers, polylines
// and settings that the app sets, for TextureMapView to draw. No tiles, no location source.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private final Runnable mInvalidate;
    OnMarkerClickListener markerClickListener;
    private MyLocationStyle mMyLocationStyle;
    private boolean mMyLocationEnabled;
    LatLng target = new LatLng(39.9087, 116.3975); // Gaode's default centre, Beijing
    float zoom = 10f;

    AMap(Runnable invalidate) {
        mInvalidate = invalidate;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        float z = update.zoom;
        if (update.target != null) {
            target = update.target;
        } else {
            z += zoom;
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
        mInvalidate.run();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mInvalidate);
        markers.add(marker);
        mInvalidate.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, mInvalidate);
        polylines.add(polyline);
        mInvalidate.run();
        return polyline;
    }
}
