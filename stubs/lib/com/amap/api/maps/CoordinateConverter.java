// Stand-in for AMap's CoordinateConverter, not the real library: converts GPS (WGS-84) coordinates to the GCJ-02
// coordinates that Gaode maps use, with the app's own GpsCorrect (the public formula; unchanged outside China).
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.zaltator.app.features.agps.data.GpsCorrect;

public final class CoordinateConverter {
    public enum CoordType { GPS }

    private CoordType mFrom;
    private LatLng mCoord;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        mFrom = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        mCoord = latLng;
        return this;
    }

    public LatLng convert() {
        if (mCoord == null || mFrom != CoordType.GPS) return mCoord;
        double[] gcj = new double[2];
        GpsCorrect.transform(mCoord.latitude, mCoord.longitude, gcj);
        return new LatLng(gcj[0], gcj[1]);
    }
}
