/*
 * Holds one day of step counts as 1440 per-minute bytes. It turns them into hourly and half-hourly
 * totals, runs of continuous activity, and a CSV row. parseWithBytes fills the date and the minute
 * array. Every other method only reads walkData and treats each byte as an unsigned count from 0
 * to 255.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt8;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/** Walk Data / 计步数据
 */
public class BHStepsInfo extends BaseSportInfo {
    private static final byte FLAG_BIT0 = 1 << 0;// 00000001
    private static final byte FLAG_BIT1 = 1 << 1;// 00000010
    private static final byte FLAG_BIT2 = 1 << 2;// 00000100
    private static final byte FLAG_BIT3 = 1 << 3;// 00001000
    private static final byte FLAG_BIT4 = 1 << 4;// 00010000
    private static final byte FLAG_BIT5 = 1 << 5;// 00100000
    private static final byte FLAG_BIT6 = 1 << 6;// 01000000
    private static final byte FLAG_BIT7 = (byte)(1 << 7);// 10000000


    public short year;
    public byte month;
    public byte day;
    /**
     * Index i is minute i of the day, so minute 600 falls in hour 10. The bulk read needs 1440
     * bytes left after the date.
     */
    public byte[] walkData = new byte[1440];

    private byte[] flagBits = new byte[] {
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
     * Reads a 2-byte year, month and day, then 1440 minute bytes. On a short record the underflow
     * is only printed and walkData keeps its earlier contents.
     */
    @Override
    public void parseWithBytes(byte[] data) {
        ByteBuffer byteBuffer = createByteBuffer(data);

        try {
            this.year = byteBuffer.getShort();
            this.month = byteBuffer.get();
            this.day = byteBuffer.get();
            byteBuffer.get(this.walkData);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        ((Buffer) byteBuffer).clear();
    }

    /**
     * 获取每小时的步数
     *
     * @return 24个int的数组
     */
    public int[] getHourStepsArray() {
        // Hour i sums minutes i*60 to i*60+59; 24 hours of 60 minutes cover all 1440 entries.
        int[] result = new int[24];
        for (int i = 0; i < result.length; i++) {
            int stepSum = 0;
            int startIndex = i * 60;
            for (int j = 0; j < 60; j++) {
                stepSum += UInt8.toInt(this.walkData[startIndex + j]);
            }
            result[i] = stepSum;
        }
        return result;
    }

    /**
     * 获取每半个小时的步数
     *
     * @return 24*2 个int的数组
     */
    public int[] getHalfHourStepsArray() {
        // Works like the hourly sums with 30-minute slots, so slot 21 covers minutes 630 to 659.
        int[] result = new int[48];
        for (int i = 0; i < result.length; i++) {
            int stepSum = 0;
            int startIndex = i * 30;
            for (int j = 0; j < 30; j++) {
                stepSum += UInt8.toInt(this.walkData[startIndex + j]);
            }
            result[i] = stepSum;
        }
        return result;
    }

    /**
     * 获取不为0的步数记录
     *
     * @return BHStepsRecordItem的列表
     */
    public ArrayList<BHStepsRecordItem> analyzeStepsRecords() {
        ArrayList<BHStepsRecordItem> resultList = new ArrayList<>();
        int minuteStepsCount = 0;
        final int totalMinutes = this.walkData.length;
        // Each nonzero minute starts a run that extends over the following nonzero minutes. Runs
        // rated under 60 steps per minute come back null from create and are dropped.
        for (int i = 0; i < totalMinutes; i++) {

            minuteStepsCount = UInt8.toInt(this.walkData[i]);
            if (minuteStepsCount <= 0) {
                continue;
            }

            int minutes = 0;
            int stepsCount = 0;
            int j = i;
            // Stops at the first zero minute or at the end of the day, leaving j just past the
            // run.
            for (; j < totalMinutes; j++) {
                int steps = UInt8.toInt(this.walkData[j]);
                if (steps > 0) {
                    stepsCount += steps;
                    minutes++;
                } else {
                    break;
                }
            }

            // Example: minutes 600 to 604 with 80 steps each give create(600, 5, 400), a rate of
            // 80, and a walking item from 10:00 to 10:05.
            BHStepsRecordItem item = BHStepsRecordItem.create(i, minutes, stepsCount);
            if (item != null) {
                resultList.add(item);
            }

            // 跳过本段，从段后的第一分钟继续
            i = j;
        }
        return resultList;
    }

    /**
     * Joins the four names with commas and adds no trailing comma.
     */
    public String getCsvTitle() {
        String[] titleSet = {
            "year",
            "month",
            "day",
            "stepsData"
        };

        StringBuilder sb = new StringBuilder();
        int count = titleSet.length;
        for (int i=0; i<count; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(titleSet[i]);
        }

        return sb.toString();
    }

    public String getCsvValues() {
        StringBuilder sb = new StringBuilder();

        sb.append(year).append(",");
        sb.append(month).append(",");
        sb.append(day).append(",");

        // Minute bytes are printed signed with a trailing space, so a count of 200 appears as -56.
        if (this.walkData != null) {
            for (byte data : this.walkData) {
                sb.append(data).append(" ");
            }
        }

        return sb.toString();
    }
}
