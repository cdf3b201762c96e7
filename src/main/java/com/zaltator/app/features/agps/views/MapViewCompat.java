/*
 * Declares the map operations that the feature's screens use, independent of the map SDK, plus
 * lifecycle callbacks the host must forward; GMapViewCompat gets those from MapView.
 */
package com.zaltator.app.features.agps.views;

import android.os.Bundle;
import android.view.View;

import com.zaltator.app.features.agps.data.AGpsAnnotation;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;

import java.util.List;

/**
 * 地图view兼容接口
 */
public interface MapViewCompat {

    void hideLogo();

    View getView();

    void initialize();

    void setLocationButtonEnable(boolean enable);

    void setZoomControlEnable(boolean enable);

    void clear();

    void setCenter(double latitude, double longitude);

    /**
     * Draws with the implementation's default line color.
     */
    void updateTrackOverlay(List<AgpsTrackPoint> pointList, boolean moveToCenter);

    void updateTrackOverlay(List<AgpsTrackPoint> points, int lineColor, boolean moveToCenter);

    void addAnnotation(AGpsAnnotation annotation);

    /**
     * Hosts forward their matching lifecycle callbacks to these methods.
     */
    void onCreate(Bundle savedInstanceState);

    void onLowMemory();

    void onDestroy();

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle outState);
}
