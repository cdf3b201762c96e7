/*
 * Splits an integer at a unit.
 */
package com.zaltator.app.utils;

public class NumberUtils {

    /** 按单位拆分数值，如(75, 10)得到{"70", "5"} */
    public static String[] splitNumberByUnit(int value, int unit) {
        // Java's % keeps value's sign: (-75, 10) gives {"-70", "-5"}; unit 0 throws
        // ArithmeticException.
        int remainder = value % unit;
        return new String[]{Integer.toString(value - remainder), Integer.toString(remainder)};
    }
}
