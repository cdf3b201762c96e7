/*
 * Checks the map library's conversion of GPS coordinates: the Beijing point moves by 0.001404° in
 * latitude and 0.006244° in longitude, while the London point comes back unchanged.
 */
package com.zaltator.app.features.agps.views;

import static org.junit.Assert.assertEquals;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;

/** The GPS-to-Gaode conversion that AMapViewCompat applies to every track point and marker. */
public class CoordinateConversionTest {

    private static LatLng gpsToGd(double latitude, double longitude) {
        // The converter is built with null, told the input is GPS, and handed one point; convert
        // returns the shifted point.
        return new CoordinateConverter(null).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(latitude, longitude)).convert();
    }

    @Test
    public void gpsPointsInChinaAreShiftedToGcj02AndOthersStay() {
        LatLng beijing = gpsToGd(39.915, 116.404);
        assertEquals(39.916404, beijing.latitude, 1e-6);
        assertEquals(116.410244, beijing.longitude, 1e-6);

        LatLng london = gpsToGd(51.5, -0.12);
        // A delta of 0 requires exact equality, so any shift at all would fail.
        assertEquals(51.5, london.latitude, 0);
        assertEquals(-0.12, london.longitude, 0);
    }
}
