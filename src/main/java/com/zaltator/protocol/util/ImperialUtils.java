/*
 * Converts between metric and imperial height, weight and distance, rounding integer results to
 * the nearest whole number.
 */
package com.zaltator.protocol.util;

/** 公制与英制换算（取最接近的整数） */
public class ImperialUtils {

    private static final double CM_PER_INCH = 2.54;
    private static final double LB_PER_KG = 2.20462262;
    private static final double MILE_PER_KM = 0.621371192;

    /** 厘米 -> {英尺, 英寸} */
    public static int[] centimeter_to_FootAndInch(int centimeter) {
        // Rounding happens once, in inches, before splitting. For example, 170 cm becomes 66.93,
        // which rounds to 67 in, giving 5 ft 7 in. Converting back, 67 × 2.54 = 170.18, which
        // rounds to 170 cm.
        int inches = (int) Math.round(centimeter / CM_PER_INCH);
        return new int[]{inches / 12, inches % 12};
    }

    public static int foot_inch_to_centimeter(int foot, int inch) {
        return (int) Math.round((foot * 12 + inch) * CM_PER_INCH);
    }

    public static int kg_to_lb(int kg) {
        // For example, 70 kg × 2.2046 = 154.32, which gives 154 lb.
        return (int) Math.round(kg * LB_PER_KG);
    }

    public static int lb_to_kg(int lb) {
        return (int) Math.round(lb / LB_PER_KG);
    }

    /** 整数距离（单位不变，如 0.1 km -> 0.1 mile） */
    public static int kilometer_to_mile(int kilometer) {
        // Rounds the result, so for example 3 km gives 1.86 and becomes 2.
        return (int) Math.round(kilometer * MILE_PER_KM);
    }

    public static double kilometer_to_mile(double kilometer) {
        return kilometer * MILE_PER_KM;
    }
}
