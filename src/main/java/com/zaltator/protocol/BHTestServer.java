/*
 * Builds fixed in-memory byte arrays as test data, without touching any connection or shared
 * state. createTodayTotalInfo packs the current date and constant numbers into 16 little-endian
 * bytes. getVirtualSleepInfo strips a 4-byte header from each of 16 canned rows and joins their
 * 16-byte bodies. getExerciseData returns a literal array. The methods are static and independent,
 * and each call returns a newly allocated array.
 */
package com.zaltator.protocol;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

public class BHTestServer {

    //创建今日汇总测试数据
    public static byte[] createTodayTotalInfo() {
        Calendar calendar = Calendar.getInstance();
        short year = (short) calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 stores January as 1 and December as 12.
        byte month = (byte)(calendar.get(Calendar.MONTH) + 1);
        byte day = (byte)calendar.get(Calendar.DAY_OF_MONTH);
        // 100 bytes is more room than the 16 actually written; flip below caps the readable part
        // at 16.
        ByteBuffer byteBuffer = ByteBuffer.allocate(100);
        // Little-endian puts the low byte first, so 4567 (0x11D7) is stored as D7 11.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort(year);
        byteBuffer.put(month);
        byteBuffer.put(day);
        byteBuffer.putShort((short)4567);
        byteBuffer.putShort((short)167);
        byteBuffer.putShort((short)244);
        byteBuffer.putShort((short)135);
        byteBuffer.putShort((short)530);

        byteBuffer.put((byte) 1);
        // 189 is above the signed byte range, so the cast wraps it to -67 while keeping the bit
        // pattern 0xBD.
        byteBuffer.put((byte)189);

        ((Buffer) byteBuffer).flip();
        // The size must match the 16 bytes written: a larger array would throw
        // BufferUnderflowException, and a smaller one would drop trailing bytes.
        byte[] value = new byte[16];
        byteBuffer.get(value);
        ((Buffer) byteBuffer).clear();

        return value;
    }

    /**
     * Rows are appended in index order, so the body of row k lands at bytes 16k to 16k+15 of the
     * result.
     */
    public static byte[] getVirtualSleepInfo() {
        // Rows 0 to 9 are 20 bytes long, row 10 is 26 and rows 11 to 15 are 24; bytes past index
        // 19 of any row are never copied.
        byte[][] data = new byte[16][];

        data[0] = new byte[]{
                (byte) 0x89, 0x03,
                0x01, 0x10,
                (byte) 0xE1, 0x07,
                0x05, 0x0F,
                (byte) 0x85, 0x01,
                0x5D, 0x01,
                0x24, 0x00,
                0x04, 0x00,
                0x00, 0x07,
                0x06, 0x24
        };
        data[1] = new byte[]{
                (byte) 0x89, 0x03,
                0x02, 0x10,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00
        };
        data[2] = new byte[]{
                (byte) 0x89, 0x03,
                0x03, 0x10,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00
        };
        data[3] = new byte[]{
                (byte) 0x89, 0x03,
                0x04, 0x10,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00
        };
        data[4] = new byte[]{
                (byte) 0x89, 0x03,
                0x05, 0x10,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x40,
                0x6E, 0x69
        };
        data[5] = new byte[]{
                (byte) 0x89, 0x03,
                0x06, 0x10,
                (byte) 0x95, 0x56,
                (byte) 0x55, 0x55,
                (byte) 0x95, 0x5A,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0xA6, 0x55
        };
        data[6] = new byte[]{
                (byte) 0x89, 0x03,
                0x07, 0x10,
                (byte) 0x55, 0x55,
                (byte) 0x55, (byte) 0x95,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, (byte) 0x95,
                (byte) 0x55, 0x55
        };
        data[7] = new byte[]{
                (byte) 0x89, 0x03,
                0x08, 0x10,
                (byte) 0x55, 0x56,
                (byte) 0x95, (byte) 0x95,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x95, 0x55
        };
        data[8] = new byte[]{
                (byte) 0x89, 0x03,
                0x09, 0x10,
                (byte) 0x55, 0x55,
                (byte) 0x56, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x65, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x59,
                (byte) 0x56, (byte) 0x9A,
                (byte) 0xD5, (byte) 0x9B
        };
        data[9] = new byte[]{
                (byte) 0x89, 0x03,
                0x0A, 0x10,
                (byte) 0x95, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x65,
                (byte) 0x56, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x59
        };
        data[10] = new byte[]{
                (byte) 0x89, 0x03,
                0x0B, 0x10,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x65,
                (byte) 0x55, 0x55,
                (byte) 0x56, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x55,
                (byte) 0x55, 0x59,
                (byte) 0xB9, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00
        };
        data[11] = new byte[]{
                (byte) 0x89, 0x03,
                0x0C, 0x10,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00
        };
        data[12] = new byte[]{
                (byte) 0x89, 0x03,
                0x0D, 0x10,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00
        };
        data[13] = new byte[]{
                (byte) 0x89, 0x03,
                0x0E, 0x10,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00
        };
        data[14] = new byte[]{
                (byte) 0x89, 0x03,
                0x0F, 0x10,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00
        };
        data[15] = new byte[]{
                (byte) 0x89, 0x03,
                (byte) 0x90, 0x10,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00,
                (byte) 0x00, 0x00
        };

        // Room for 512 bytes, but only 16 × 16 = 256 are written; flip then limits reading to
        // those 256.
        ByteBuffer byteBuffer = ByteBuffer.allocate(32 * 16);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // 每包跳过4字节包头，取16字节数据
        for(byte[] value : data) {
            // Copies src[4] through src[19]; a row shorter than 20 bytes would throw
            // IndexOutOfBoundsException.
            byteBuffer.put(value, 4, 16);
        }
        ((Buffer) byteBuffer).flip();

        // Sized from the limit, so the returned array is 256 bytes long.
        byte[] value = new byte[byteBuffer.limit()];
        byteBuffer.get(value);
        ((Buffer) byteBuffer).clear();

        return value;
    }

    /**
     * Returns a new 328-byte array on each call. It holds an 8-byte lead-in, then ten 20-byte
     * groups that differ only in their first byte, then five identical 24-byte rows.
     */
    public static byte[] getExerciseData() {
        // Literals above 127, such as 0xe1 and 0x88, need an explicit byte cast; the others fit a
        // signed byte. The comma before the closing brace is legal and adds nothing.
        return new byte[]{
                (byte)0xe1,(byte)0x07,8,20, 5, 0, 0,0, 1,0,24,0,13,13,13,37,117,0,0,0,10,0,36,0,89,80,105,80, 7,0,24,0,13,13,13,37,117,0,0,0,10,0,36,0,89,80,105,80, (byte)0x88,0,24,0,13,13,13,37,117,0,0,0,10,0,36,0,89,80,105,80,(byte)0x81,0,24,0,13,13,13,37,117,0,0,0,10,0,36,0,89,80,105,80,(byte)0x82,0,24,0,13,13,13,37,117,0,0,0,10,0,36,0,89,80,105,80,1,0,24,0,13,13,13,37,117,0,0,0,10,0,36,0,89,80,105,80,
                1,0,24,0,13,13,13,37,117,0,0,0,10,0,36,0,89,80,105,80,
                1,0,24,0,13,13,13,37,117,0,0,0,10,0,36,0,89,80,105,80,
                1,0,24,0,13,13,13,37,117,0,0,0,10,0,36,0,89,80,105,80,
                1,0,24,0,13,13,13,37,117,0,0,0,10,0,36,0,89,80,105,80,
                86, 98,91, 91, 89,90,98,106,113,112,108,101,102,107,117,108,121,116,123,124,121,120,118,111,
                86, 98,91, 91, 89,90,98,106,113,112,108,101,102,107,117,108,121,116,123,124,121,120,118,111,
                86, 98,91, 91, 89,90,98,106,113,112,108,101,102,107,117,108,121,116,123,124,121,120,118,111,
                86, 98,91, 91, 89,90,98,106,113,112,108,101,102,107,117,108,121,116,123,124,121,120,118,111,
                86, 98,91, 91, 89,90,98,106,113,112,108,101,102,107,117,108,121,116,123,124,121,120,118,111,

        };
    }


}
