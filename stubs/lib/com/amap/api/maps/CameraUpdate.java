// Stand-in for AMap's CameraUpdate, not the real library: a camera move (to a target and zoom, or by a zoom step).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;   // null: keep the target
    final float zoom;      // absolute zoom when target != null, else the step
    
    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
