/*
 * Shifts a latitude/longitude pair by an offset built from polynomial and sine terms, but only
 * inside a fixed latitude/longitude box. transform centres its inputs on 35 and 105. It gets raw
 * offsets from transformLat and transformLon, then scales them into degrees using the ellipsoid
 * constants and the curvature at that latitude. Outside the box the coordinates pass through
 * unchanged.
 */
package com.zaltator.app.features.agps.data;

public class GpsCorrect {

    static final double semiMajorAxis = 6378245.0;
    static final double eccentricitySquared = 0.006693421622965943;
    static final double pi = Math.PI;

    /**
     * The result goes into mgLatLon, which needs at least two elements. Inside the box the method
     * returns that same array. Outside it, the method copies the input into the array and returns
     * null. So the array holds the answer in both cases, while the return value tells whether a
     * shift was applied.
     */
    static public double[] transform(double wgLat, double wgLon, double[] mgLatLon) {
        if (outOfChina(wgLat, wgLon)) {
            mgLatLon[0] = wgLat;
            mgLatLon[1] = wgLon;
            return null;
        }

        double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
        double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
        double radLat = wgLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius of curvature at this latitude to turn the offset into
        // degrees of latitude. The longitude line uses the parallel's radius, which is cos(lat)
        // times the prime-vertical radius.
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);

        mgLatLon[0] = wgLat + dLat;
        mgLatLon[1] = wgLon + dLon;

        return mgLatLon;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * A box test only. For example, 40, 116 lies inside and is shifted, while 51.5, -0.1 lies
     * outside.
     */
    private static boolean outOfChina(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347)
            return true;
        if (lat < 0.8293 || lat > 55.8271)
            return true;
        return false;
    }
}
