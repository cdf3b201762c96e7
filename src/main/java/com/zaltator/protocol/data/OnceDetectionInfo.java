/*
 * Decodes one timestamped measurement from an 8-byte record: a date, hour and minute plus a
 * maximum and a minimum value. The buffer and its byte order come from createByteBuffer in the
 * base class.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class OnceDetectionInfo extends BaseSportInfo {

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int Max;
    public int Min;

    public void parseWithBuffer(byte[] in) {
        ByteBuffer buffer = createByteBuffer(in);
        // On a short record the exception is printed and unread fields keep their earlier values.
        try {
            year = UInt16.toInt(buffer.getShort());
            month = UInt8.toInt(buffer.get());
            day = UInt8.toInt(buffer.get());
            hour = UInt8.toInt(buffer.get());
            minute = UInt8.toInt(buffer.get());
            Max = UInt8.toInt(buffer.get());
            Min = UInt8.toInt(buffer.get());
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();
    }
}
