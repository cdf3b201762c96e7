/*
 * Wraps a Google Maps MapView behind the MapViewCompat interface, so callers can draw a track
 * polyline, drop markers and move the camera without touching GoogleMap directly. Construction
 * requests the map asynchronously, and the GoogleMap handle arrives later in onMapReady. Until
 * then every map operation returns without effect, so initialize and the drawing calls must come
 * after the map is ready. One polyline reference is kept, so each track update replaces the
 * previous track, while markers build up until clear. Touches that start right of a 60 dp left
 * strip are claimed for the map, so a scrolling parent does not take the panning gestures.
 */
package com.zaltator.app.features.agps.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.features.agps.data.AGpsAnnotation;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.shirajo.ctfit.R;

import java.util.ArrayList;
import java.util.List;

public class GMapViewCompat extends MapView implements MapViewCompat, OnMapReadyCallback {

    /**
     * Null until onMapReady delivers the map; each public map operation checks it first and does
     * nothing while it is null.
     */
    private GoogleMap mGoogleMap;
    /**
     * Pixel width of the left-edge strip, set from 60 dp in init; touches that start inside it can
     * still be taken by the parent.
     */
    private int mTouchLeftLimit = 0;
    /**
     * Zero means no custom color is stored, so getDefaultLineColor falls back to the colorBlue
     * resource.
     */
    private int mDefaultLineColor = 0;
    /**
     * The last drawn track, kept so the next updateTrackOverlay can remove it before drawing a new
     * one.
     */
    private Polyline mPolyline;

    public GMapViewCompat(Context context) {
        super(context);
        init();
    }

    public GMapViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTouchLeftLimit = Dimens.dp2px(getContext(), 60);
        // The callback is this view's own onMapReady, which runs later; nothing here waits for it.
        getMapAsync(this);
    }

    @Override
    public void hideLogo() {

    }

    @Override
    public View getView() {
        return this;
    }

    public int getDefaultLineColor() {
        if (mDefaultLineColor == 0) {
            return ContextCompat.getColor(getContext(), R.color.colorBlue);
        }
        return mDefaultLineColor;
    }

    /**
     * Uses zoom 17, the same level as setCenter, to center on the start of a track.
     */
    private void setCenterInternal(LatLng center) {
        if (mGoogleMap != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 17));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Decided only on ACTION_DOWN: the parent's disallow request holds for the rest of that
        // gesture, so drags that start right of the strip stay with the map, while down events
        // inside the strip leave the parent free to intercept.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (ev.getX() > mTouchLeftLimit && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        try {
            // Enabling the my-location layer needs location permission at runtime; the exception
            // thrown without it is caught, so the marker listener below is still set.
            mGoogleMap.setMyLocationEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click, so tapping a marker whose info window is open
                // only closes it; returning false lets the map's default handling show the window
                // and move the camera.
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    return true;
                }
                return false;
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void initialize() {
        // Has no effect if called before onMapReady.
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);

            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            if (locationManager != null) {
                // Only the GPS provider's cached fix is used; with none, the camera keeps its
                // position and only zooms in by 15 levels from the current zoom.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (location != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            } else {
                mGoogleMap.moveCamera(CameraUpdateFactory.zoomBy(15));
            }
        }
    }

    @Override
    public void setLocationButtonEnable(boolean enable) {
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(enable);
        }
    }

    @Override
    public void setZoomControlEnable(boolean enable) {
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setZoomControlsEnabled(enable);
        }
    }

    @Override
    public void clear() {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
    }

    @Override
    public void setCenter(double latitude, double longitude) {
        if (mGoogleMap == null) {
            return;
        }
        LatLng latLng = new LatLng(latitude, longitude);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }

    @Override
    public void updateTrackOverlay(List<AgpsTrackPoint> points, boolean moveToCenter) {
        updateTrackOverlay(points, getDefaultLineColor(), moveToCenter);
    }

    @Override
    public void updateTrackOverlay(List<AgpsTrackPoint> points, int color, boolean moveToCenter) {
        if (mGoogleMap == null) {
            return;
        }

        // The old track is removed before the empty check, so passing null or an empty list simply
        // erases the current track.
        if (mPolyline != null) {
            mPolyline.remove();
        }

        if (points == null || points.isEmpty()) {
            return;
        }

        List<LatLng> positions = new ArrayList<>();
        for (AgpsTrackPoint point : points) {
            // Keeps the input order, so the line runs from the first point to the last.
            positions.add(new LatLng(point.latitude, point.longitude));
        }

        final PolylineOptions options = new PolylineOptions();
        options.addAll(positions)
                .width(10)
                .color(color);

        mPolyline = mGoogleMap.addPolyline(options);

        if (moveToCenter) {
            // Centers on the first point at zoom 17, not on the bounds of the whole track.
            setCenterInternal(positions.get(0));
        }
    }

    @Override
    public void addAnnotation(@Nullable AGpsAnnotation annotation) {
        if (annotation == null) {
            return;
        }
        if (mGoogleMap == null) {
            return;
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(annotation.latitude, annotation.longitude));
        markerOptions.title(annotation.getTitle().toString());
        markerOptions.snippet(annotation.getContent().toString());
        // A resource id of 0 means no custom icon, so the default marker pin is used.
        if (annotation.getAnnotationIconRes() != 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), annotation.getAnnotationIconRes())));
        }
        // Markers are not tracked here; they stay until clear() wipes the map, which also removes
        // the current track polyline.
        mGoogleMap.addMarker(markerOptions);
    }
}
