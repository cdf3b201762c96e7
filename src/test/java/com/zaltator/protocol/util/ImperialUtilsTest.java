/*
 * Checks the conversions between centimetres and whole feet and inches, between kilograms and
 * pounds, and from kilometres to miles.
 */
package com.zaltator.protocol.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ImperialUtilsTest {

    @Test
    public void heightsAndWeightsConvertToNearestUnitAndBack() {
        // 170 cm is 66.93 inches, which rounds to 67, that is five feet seven.
        assertArrayEquals(new int[]{5, 7}, ImperialUtils.centimeter_to_FootAndInch(170));
        assertEquals(170, ImperialUtils.foot_inch_to_centimeter(5, 7));
        assertArrayEquals(new int[]{6, 0}, ImperialUtils.centimeter_to_FootAndInch(183));
        assertEquals(154, ImperialUtils.kg_to_lb(70));
        // Each whole kilogram from 20 to 200 must come back unchanged after the trip through
        // pounds.
        for (int kg = 20; kg <= 200; kg++) {
            assertEquals(kg, ImperialUtils.lb_to_kg(ImperialUtils.kg_to_lb(kg)));
        }
    }

    @Test
    public void distancesConvertToMiles() {
        assertEquals(6.2137, ImperialUtils.kilometer_to_mile(10.0), 1e-4);
        // the distance goal is kept in tenths of a kilometre: 10.0 km -> 6.2 mi
        assertEquals(62, ImperialUtils.kilometer_to_mile(100));
    }
}
