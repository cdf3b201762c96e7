/*
 * Reads a short as an unsigned value in 0–65535; for example, (short) -1 gives 65535.
 */
package com.zaltator.protocol.numbers;

/** 无符号 16 位整数 */
public class UInt16 {

    public static int toInt(short value) {
        return value & 0xFFFF;
    }
}
