/*
 * Reads a byte as an unsigned value in 0–255; for example, (byte) 0x80 gives 128.
 */
package com.zaltator.protocol.numbers;

/** 无符号 8 位整数 */
public class UInt8 {

    public static int toInt(byte value) {
        return value & 0xFF;
    }
}
