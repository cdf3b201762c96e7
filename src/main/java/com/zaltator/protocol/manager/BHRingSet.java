/*
 * Packs and unpacks the two fields of the reminder vibration byte. Each setter keeps the other
 * field's bits and masks the new value to its own width, so values that are too large wrap instead
 * of spilling over.
 */
package com.zaltator.protocol.manager;

/**
 * 提醒振动字节：高 3 位（bit5-7）振动方式 0-7，低 5 位（bit0-4）重复次数 0-31。
 * 默认 0x21 即方式 1、1 次。
 */
public class BHRingSet {

    private static final int TYPE_SHIFT = 5;
    private static final int TYPE_MASK = 0xE0;
    private static final int COUNT_MASK = 0x1F;

    public static int getRingVibrateType(byte ringSet) {
        // Masking before shifting drops the sign bits of the promoted byte: 0xE1 as a byte is
        // negative, yet it still yields 7.
        return (ringSet & TYPE_MASK) >> TYPE_SHIFT;
    }

    public static int getRingRepeatCount(byte ringSet) {
        return ringSet & COUNT_MASK;
    }

    public static byte setRingVibrateType(byte ringSet, byte type) {
        // For example, ringSet 0x21 with type 3 keeps count bits 0x01 and adds 3 << 5 = 0x60,
        // giving 0x61. Type 9 would keep only its low 3 bits, which is 1.
        return (byte) ((ringSet & COUNT_MASK) | ((type << TYPE_SHIFT) & TYPE_MASK));
    }

    public static byte setRingRepeatCount(byte ringSet, byte count) {
        // A count above 31 keeps only its low 5 bits, so 33 is stored as 1.
        return (byte) ((ringSet & TYPE_MASK) | (count & COUNT_MASK));
    }
}
