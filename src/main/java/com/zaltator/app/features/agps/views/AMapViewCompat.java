/*
 * Implements MapViewCompat on top of the AMap TextureMapView. Every latitude and longitude passed
 * in is treated as a raw GPS coordinate and converted to the map's own coordinate system before
 * markers, camera moves or track lines use it. A single Polyline field holds the current track,
 * which updateTrackOverlay replaces and clear removes. Markers from addAnnotation are added to the
 * map but not kept here. init wires the map and a marker click listener at construction.
 * initialize sets up the location layer and UI settings and must be called separately, since no
 * constructor calls it.
 */
package com.zaltator.app.features.agps.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.features.agps.data.AGpsAnnotation;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;
import com.shirajo.ctfit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图
 */

public class AMapViewCompat extends TextureMapView
        implements MapViewCompat {
    public AMapViewCompat(Context context) {
        super(context);
        this.init();
    }

    public AMapViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    // region Constants
    private static final float CENTER_ZOOM_RATE = 17.0f;
    // endregion

    // region member vars
    private AMap mAMap;
    /**
     * The one track line currently on the map, or null before the first track is drawn.
     */
    private Polyline mPolyline;

    /**
     * Touch limits are in pixels; the left limit is 60 dp from the left edge.
     */
    private int mTouchLeftLimit = 0;
    private int mTouchRightLimit = 0;

    /**
     * Zero means no custom color; see getDefaultLineColor.
     */
    private int mDefaultLineColor = 0;

    private CoordinateConverter mCoordinateConverter;
    // endregion

    // region lazy initialize
    private CoordinateConverter getCoordinateConverter() {
        // Created on first use and reused for every later conversion.
        if (mCoordinateConverter == null) {
            mCoordinateConverter = new CoordinateConverter(this.getContext());
        }

        return mCoordinateConverter;
    }
    // endregion

    // region getters & setters
    public int getDefaultLineColor() {
        // 0 stands for unset, so a stored color of 0 (fully transparent black) is never returned
        // and the colorBlue resource is used instead.
        if (mDefaultLineColor == 0) return ContextCompat.getColor(this.getContext(), R.color.colorBlue);
        return mDefaultLineColor;
    }
    // endregion

    // region Internal Methods
    @SuppressWarnings("deprecation")
    private void init() {
        mTouchLeftLimit = Dimens.dp2px(getContext(), 60);
        mTouchRightLimit = this.getWidth() - mTouchLeftLimit;

        // Fetched once; every other method works on this map instance.
        mAMap = this.getMap();
        mAMap.setOnMarkerClickListener(mMarkerClickListener);
    }


    /// GPS标准经纬度转高德地图经纬度坐标
    private LatLng gpsToGdLatLng(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        CoordinateConverter converter = getCoordinateConverter();

        // Treats the input as standard GPS coordinates and returns the point in the map's
        // coordinate system.
        return converter.from(CoordinateConverter.CoordType.GPS).coord(latLng).convert();
    }

    private void setCenterInternal(LatLng latLng) {
        // Moves at once, without animation, to the fixed zoom level 17 regardless of the current
        // zoom.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, CENTER_ZOOM_RATE));
    }

    private final AMap.OnMarkerClickListener mMarkerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // A click on a marker whose info window is open closes the window and consumes the
            // event. Otherwise returning false keeps the map's default click handling, which shows
            // the window.
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                return true;
            }

            return false;
        }
    };
    // endregion

    // region Touch Processing
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A press that starts more than 60 dp from the left edge stops ancestors from intercepting
        // the gesture, so drags there pan the map. Presses in the left strip can still be taken by
        // a parent.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > mTouchLeftLimit) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        return super.onInterceptTouchEvent(event);
    }
    // endregion

    // region MapViewCompat Implementations
    @Override
    public void initialize() {
        mAMap.getUiSettings().setMyLocationButtonEnabled(true); // 显示默认的定位按钮
        mAMap.getUiSettings().setZoomControlsEnabled(false);  // 禁用缩放控制按钮
        // Uses the same negative logo margin that hideLogo applies.
        mAMap.getUiSettings().setLogoBottomMargin(-50);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The accuracy circle fill is the stroke blue with partial alpha 0x55, and location
        // updates are requested every 2000 ms.
        myLocationStyle.radiusFillColor(0x553B99FC);
        myLocationStyle.strokeColor(0xFF3B99FC);
        myLocationStyle.interval(2 * 1000);
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);

        // This zoom change is relative: it adds 7 levels to the current zoom.
        mAMap.moveCamera(CameraUpdateFactory.zoomBy(7));
    }

    @Override
    public void setLocationButtonEnable(boolean enable) {
        mAMap.getUiSettings().setMyLocationButtonEnabled(enable);
    }

    @Override
    public void setZoomControlEnable(boolean enable) {
        mAMap.getUiSettings().setZoomControlsEnabled(enable);
    }

    @Override
    public void onStart() {
        // Do nothing.
    }

    @Override
    public void onStop() {
        // Do nothing.
    }

    @Override
    public void hideLogo() {
        mAMap.getUiSettings().setLogoBottomMargin(-50);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void addAnnotation(@Nullable AGpsAnnotation annotation) {
        // Null annotations are ignored; an icon resource of 0 keeps the map's default marker
        // image.
        if (annotation == null) return;

        MarkerOptions options = new MarkerOptions();
        options.position(this.gpsToGdLatLng(annotation.latitude, annotation.longitude));
        options.title(annotation.getTitle().toString());
        options.snippet(annotation.getContent().toString());

        if (annotation.getAnnotationIconRes() != 0) {
            options.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), annotation.getAnnotationIconRes())));
        }

        this.mAMap.addMarker(options);
    }

    @Override
    public void clear() {
        // Only the track line is removed; markers added by addAnnotation remain.
        if (mPolyline != null) {
            mPolyline.remove();
        }
    }

    @Override
    public void setCenter(double latitude, double longitude) {
        LatLng latLng = this.gpsToGdLatLng(latitude, longitude);
        this.setCenterInternal(latLng);
    }

    @Override
    public void updateTrackOverlay(List<AgpsTrackPoint> points, boolean setCenter) {
        // Falls back to getDefaultLineColor when no color is given.
        this.updateTrackOverlay(points, this.getDefaultLineColor(), setCenter);
    }

    @Override
    public void updateTrackOverlay(List<AgpsTrackPoint> points, int lineColor, boolean setCenter) {
        // The previous track is removed first, so a null or empty list leaves the map with no
        // track at all.
        if (mPolyline != null) {
            mPolyline.remove();
        }

        if (points == null || points.isEmpty()) {
            return;
        }

        ArrayList<LatLng> latLngs = new ArrayList<>();
        for (AgpsTrackPoint point : points) {
            LatLng latLng = this.gpsToGdLatLng(point.latitude, point.longitude);
            latLngs.add(latLng);
        }

        PolylineOptions options = new PolylineOptions();
        options.addAll(latLngs).width(10).color(lineColor);

        // Points are converted one by one, so the line has as many vertices as the input list,
        // drawn 10 wide.
        mPolyline = this.mAMap.addPolyline(options);

        // 以第一个轨迹点为中心
        if (setCenter) {
            // The polyline's points are already converted, so setCenterInternal is used instead of
            // setCenter, which would convert them a second time.
            setCenterInternal(mPolyline.getPoints().get(0));
        }
    }
    // endregion
}
