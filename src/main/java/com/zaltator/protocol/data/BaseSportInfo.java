/*
 * Base for band records: subclasses override parseWithBytes and use these helpers to read
 * little-endian payloads and to convert signed Java bytes and shorts to and from unsigned values.
 */
package com.zaltator.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 手环数据的基类：按小端解析负载，以及无符号数的换算。
 */
public class BaseSportInfo {

    /** 解析手环返回的负载；没有内容的记录不必覆盖。 */
    public void parseWithBytes(byte[] data) {
    }

    protected ByteBuffer createByteBuffer(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Multi-byte fields are read low byte first: bytes 0x34 0x12 read as the short 0x1234.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer;
    }

    protected int getUint8(byte value) {
        // The mask undoes sign extension, so the byte 0xC8 is 200 here rather than -56.
        return value & 0xFF;
    }

    protected int getUint16(short value) {
        return value & 0xFFFF;
    }

    protected byte toUint8(int value) {
        // Only the low 8 bits are kept, so 300 becomes 44. For 0-255 this is the inverse of
        // getUint8.
        return (byte) (value & 0xFF);
    }

    protected short toShort(int value) {
        return (short) (value & 0xFFFF);
    }
}
