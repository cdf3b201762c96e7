package com.zaltator.app.features.agps.uitls;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PaceUtilsTest {

    /** Speed per hour turns into seconds per km (or mile), shown as min'sec"; standing still gives no pace. */
    @Test
    public void speedBecomesPaceAndPaceIsShownInMinutesAndSeconds() {
        // 12 km/h gives 3600 / 12 = 300 seconds per km, which is shown as 5'00".
        assertEquals(300, PaceUtils.convertToPace(12.0));
        assertEquals("5'00\"", PaceUtils.formatPace(PaceUtils.convertToPace(12.0)));
        // 3600 / 8.13 = 442.8, which rounds to 443 seconds: 7 minutes 23 seconds.
        assertEquals(443, PaceUtils.convertToPace(8.13));
        assertEquals("7'23\"", PaceUtils.formatPace(443));

        // Zero speed gives a pace of 0 rather than dividing by zero.
        assertEquals(0, PaceUtils.convertToPace(0));
        assertEquals("0'00\"", PaceUtils.formatPace(0));
    }
}
