/*
 * Holds one day of heart-rate data decoded from a device record: a date, the day's highest, lowest
 * and average rates, and 144 per-slot resting values. parseWithBytes fills the public fields from
 * the buffer built by the base class's createByteBuffer. The other methods only read those fields
 * back, either as unsigned int arrays or as a CSV row.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 记录一天的心率
 */
public class BHHeartInfo extends BaseSportInfo {
    private static final byte FLAG_BIT0 = 1 << 0;// 00000001
    private static final byte FLAG_BIT1 = 1 << 1;// 00000010
    private static final byte FLAG_BIT2 = 1 << 2;// 00000100
    private static final byte FLAG_BIT3 = 1 << 3;// 00001000
    private static final byte FLAG_BIT4 = 1 << 4;// 00010000
    private static final byte FLAG_BIT5 = 1 << 5;// 00100000
    private static final byte FLAG_BIT6 = 1 << 6;// 01000000
    private static final byte FLAG_BIT7 = (byte) (1 << 7);// 10000000

    public int year;
    public int month;
    public int day;
    /**
     * Spare byte after the date, read so that later offsets stay aligned and written out only in
     * the CSV blank column.
     */
    private byte blank_nc; // not used now

    public int highestHeart;
    public int lowestHeart;
    public int averHeart;

    public byte[] allHeartData = new byte[144];
    private byte[] flagBits = new byte[]{
                                        FLAG_BIT0,
                                        FLAG_BIT1,
                                        FLAG_BIT2,
                                        FLAG_BIT3,
                                        FLAG_BIT4,
                                        FLAG_BIT5,
                                        FLAG_BIT6,
                                        FLAG_BIT7
                                        };

    /**
     * Reads, in order, a 2-byte unsigned year, month, day, the spare byte, the highest, lowest and
     * average rate, then 144 rate bytes. On a short record the underflow is only printed. Fields
     * read before it keep their new values, and allHeartData keeps its old contents because a bulk
     * get that cannot be satisfied transfers nothing.
     */
    @Override
    public void parseWithBytes(byte[] data) {
        ByteBuffer byteBuffer = createByteBuffer(data);

        try {
            this.year = UInt16.toInt(byteBuffer.getShort());
            this.month = byteBuffer.get();
            this.day = byteBuffer.get();

            this.blank_nc = byteBuffer.get();

            this.highestHeart = UInt8.toInt(byteBuffer.get());
            this.lowestHeart = UInt8.toInt(byteBuffer.get());
            this.averHeart = UInt8.toInt(byteBuffer.get());

            byteBuffer.get(this.allHeartData);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }

        ((Buffer) byteBuffer).clear();
    }

    /**
     * 获取静心率数组（144个）
     */
    public int[] getStaticHearts() {
        // Bytes are widened as unsigned, so 0xC8 comes back as 200, not -56.
        int[] staticHearts = new int[this.allHeartData.length];
        for (int i = 0; i < staticHearts.length; i++) {
            int value = UInt8.toInt(allHeartData[i]);
            staticHearts[i] = value;
        }
        return staticHearts;
    }

    /**
     * 获取静心率数组（指定范围）
     *
     * @param startIndex 范围起点(包含在范围内)
     * @param endIndex   终点(不包含在范围内)
     */
    public int[] getStaticHearts(int startIndex, int endIndex) {
        // Indices are taken modulo 25 and scaled by 6 slots, and the end is made inclusive. For
        // example, startIndex 2 and endIndex 4 give slots 12 to 23, a 12-element array, and
        // endIndex 24 reaches slot 143. endIndex must not fall below startIndex after the modulo,
        // or the array length is negative.
        int startIndex1 = startIndex % 25 * 6;
        int endIndex1 = endIndex % 25 * 6 - 1;

        int[] staticHearts = new int[endIndex1 - startIndex1 + 1];
        for (int i = 0; i < staticHearts.length; i++) {
            staticHearts[i] = UInt8.toInt(allHeartData[startIndex1 + i]);
        }
        return staticHearts;
    }

    @Override
    public String toString() {
        return StringUtils.format("date = %d-%02d-%02d, highestHeart = %d, lowestHeart = %d, averHeart = %d", year, month, day, highestHeart, lowestHeart, averHeart);
    }

    public String getCsvTitle() {
        String title = "year," +
                "month," +
                "day," +
                "blank," +
                "highestHeartRate," +
                "lowestHeartRate," +
                "averageHeartRate," +
                "restingHearts";
        return title;
    }

    /**
     * The heart bytes follow the seven scalar columns, separated by spaces with a trailing space.
     * They are printed signed, so a stored 200 shows as -56.
     */
    public String getCsvValues() {
        StringBuilder sb = new StringBuilder();

        // year month day
        sb.append(year).append(",");
        sb.append(month).append(",");
        sb.append(day).append(",");

        // blank
        sb.append(blank_nc).append(",");

        // highestHeart lowestHeart averHeart
        sb.append(highestHeart).append(",");
        sb.append(lowestHeart).append(",");
        sb.append(averHeart).append(",");

        // restingHearts
        if (allHeartData != null) {
            for (byte data : this.allHeartData) {
                sb.append(data).append(" ");
            }
        }
        return sb.toString();
    }
}
