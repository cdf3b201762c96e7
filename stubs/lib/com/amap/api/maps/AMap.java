// Stand-in for AMap's AMap (the Gaode map controller), not the real library: keeps the camera, markers, polylines
// and settings that the app sets, for TextureMapView to draw. No tiles. With my-location enabled its location source is
// the phone's GPS (the style's interval): the camera follows each fix, as AMap's default style does, and the dot is drawn.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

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
    private final Context mContext;
    private MyLocationStyle mMyLocationStyle;
    private boolean mMyLocationEnabled;
    LatLng myLocation;       // the last fix, GCJ-02
    private final LocationListener mMyLocationListener = this::onMyLocation;
    LatLng target = new LatLng(39.9087, 116.3975); // Gaode's default centre, Beijing
    float zoom = 10f;

    AMap(Context context, Runnable invalidate) {
        mContext = context;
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

    MyLocationStyle getMyLocationStyle() {
        return mMyLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) return;
        mMyLocationEnabled = enabled;
        LocationManager manager = mContext.getSystemService(LocationManager.class);
        if (!enabled) {
            manager.removeUpdates(mMyLocationListener);
            return;
        }
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mMyLocationStyle != null ? mMyLocationStyle.getInterval() : 1000,
                    0, mMyLocationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // no location permission: the map shows no position, as AMap does
        }
    }

    private void onMyLocation(Location location) {
        myLocation = new CoordinateConverter(mContext).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
        target = myLocation;
        mInvalidate.run();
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
