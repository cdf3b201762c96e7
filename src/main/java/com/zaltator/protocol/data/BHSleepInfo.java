/*
 * Decodes one night's sleep record: a date, totals for sleep, deep, light and wake minutes, start
 * and end times, and 240 bytes that pack a 2-bit state for each of 960 minutes. parseWithBytes
 * fills the fields, then expands the packed bytes into two cached lists: one state per minute and
 * one sleep-minute count per hour. The two-argument overload can skip that expansion. Both list
 * builders decode through checkSleepStatusForMinute, and the list getters return whatever the last
 * expansion produced, or null before any.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/** Sleep Data / 睡眠数据
 */
public class BHSleepInfo extends BaseSportInfo {
    /** 最大睡眠时长（小时） */
    public static final int SLEEP_HOURS_MAX = 16;
    /** 最大睡眠时长（分钟） */
    public static final int SLEEP_MINUTES_MAX = 960;
    /** 晚上8点 */
    public static final int SLEEP_START_HOUR = 20;
    /** 中午12点 */
    public static final int SLEEP_END_HOUR = 12;

    public static final byte SLEEP_NONE = 0;
    /** 深睡 */
    public static final byte SLEEP_DEEP = 1;
    /** 浅睡 */
    public static final byte SLEEP_LIGHT = 2;
    /** 醒来 */
    public static final byte SLEEP_WAKE = 3;

    /**
     * year is read as a signed short, unlike the unsigned durations and times below.
     */
    public short year;
    public byte month;
    public byte day;

    public int totalSleepMinutes = 0;
    public int deepSleepMinutes = 0;
    public int lightSleepMinutes = 0;
    public int wakeMinutes = 0;

    public int startHour = 0;
    public int startMinute = 0;
    public int endHour = 0;
    public int endMinute = 0;

    /** 每个byte含4分钟的睡眠状态，每分钟占2个bit。使用 checkSleepStatusForMinute(int minuteIndex) 来检测。 */
    private byte[] sleepData = new byte[SLEEP_HOURS_MAX * 60 / 4];
    /** 由全天每分钟的睡眠状态组成的列表 */
    private ArrayList<Integer> sleepStatusArray;
    /** 每小时睡眠时长（分钟） */
    private ArrayList<Integer> sleepMinutesInHoursArray;

    /**
     * Layout: a 2-byte year, month, day, four unsigned 16-bit minute totals, four unsigned 8-bit
     * start and end hour and minute bytes, then 240 sleep bytes, 256 bytes in all. An underflow is
     * only printed. The lists are still rebuilt from whatever sleepData holds, and it keeps its
     * previous contents if the bulk read could not be satisfied.
     */
    @Override
    public void parseWithBytes(byte[] data) {
        ByteBuffer byteBuffer = createByteBuffer(data);

        try {
            this.year = byteBuffer.getShort();
            this.month = byteBuffer.get();
            this.day = byteBuffer.get();
            this.totalSleepMinutes = UInt16.toInt(byteBuffer.getShort());
            this.deepSleepMinutes = UInt16.toInt(byteBuffer.getShort());
            this.lightSleepMinutes = UInt16.toInt(byteBuffer.getShort());
            this.wakeMinutes = UInt16.toInt(byteBuffer.getShort());
            this.startHour = UInt8.toInt(byteBuffer.get());
            this.startMinute = UInt8.toInt(byteBuffer.get());
            this.endHour = UInt8.toInt(byteBuffer.get());
            this.endMinute = UInt8.toInt(byteBuffer.get());

            byteBuffer.get(this.sleepData);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        ((Buffer) byteBuffer).clear();

        this.parseSleepStatus();
        this.parseSleepMinutesInEachHour();
    }

    /**
     * Decodes the same way as the one-argument form. With waitParse false the cached lists are not
     * rebuilt, so their getters return null or the lists from an earlier parse.
     */
    public void parseWithBytes(byte[] data, boolean waitParse) {
        ByteBuffer byteBuffer = createByteBuffer(data);

        try {
            this.year = byteBuffer.getShort();
            this.month = byteBuffer.get();
            this.day = byteBuffer.get();
            this.totalSleepMinutes = UInt16.toInt(byteBuffer.getShort());
            this.deepSleepMinutes = UInt16.toInt(byteBuffer.getShort());
            this.lightSleepMinutes = UInt16.toInt(byteBuffer.getShort());
            this.wakeMinutes = UInt16.toInt(byteBuffer.getShort());
            this.startHour = UInt8.toInt(byteBuffer.get());
            this.startMinute = UInt8.toInt(byteBuffer.get());
            this.endHour = UInt8.toInt(byteBuffer.get());
            this.endMinute = UInt8.toInt(byteBuffer.get());

            byteBuffer.get(this.sleepData);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        ((Buffer) byteBuffer).clear();

        if (waitParse) {
            this.parseSleepStatus();
            this.parseSleepMinutesInEachHour();
        }
    }

    /** 0-未曾入睡 1-深睡 2-浅睡 3-醒来 */
    public byte checkSleepStatusForMinute(int minuteIndex) {
        byte sleepStatus = SLEEP_NONE;
        // Four minutes fit in each byte, so valid indices are 0 to 959; anything past byte 239
        // reads as SLEEP_NONE.
        int byteIndex = minuteIndex / 4;
        if (byteIndex > this.sleepData.length-1) {
            return sleepStatus;
        }

        byte oneByte = this.sleepData[byteIndex];
        byte byteIndexMod = (byte)(minuteIndex % 4);
        // Minute 4k+n sits in bits 2n and 2n+1, lowest pair first. For byte 0x9C (10011100), the
        // four minutes of that byte decode as 00 none, 11 wake, 01 deep and 10 light. Sign
        // extension from the shift does no harm because only the low two bits are kept.
        oneByte = (byte)(oneByte >> (byteIndexMod * 2));
        //~(check bit 0,1)
        // 只看0，1bit位的值
        oneByte = (byte)(oneByte & 0b00000011);

        // Each 2-bit value maps straight onto the SLEEP_ constant with the same number.
        switch (oneByte) {
            case 0b00:
                sleepStatus = SLEEP_NONE;
                break;

            case 0b01:
                sleepStatus = SLEEP_DEEP;
                break;

            case 0b10:
                sleepStatus = SLEEP_LIGHT;
                break;

            case 0b11:
                sleepStatus = SLEEP_WAKE;
                break;
        }
        return sleepStatus;
    }

    public ArrayList<Integer> getSleepStatusArray() {
        return this.sleepStatusArray;
    }

    /**
     * 全天每分钟的睡眠状态的列表
     */
    private void parseSleepStatus() {
        // The list is reused when present, so a caller holding the returned reference sees it
        // refilled in place.
        if (this.sleepStatusArray == null) {
            this.sleepStatusArray = new ArrayList<>();
        } else {
            this.sleepStatusArray.clear();
        }

        // 全天每分钟
        int minuteCount = this.sleepData.length * 4;
        // Adds 960 entries in minute order, each one of 0 to 3.
        for (int i = 0; i < minuteCount; i++) {
            byte sleepStatus = this.checkSleepStatusForMinute(i);
            this.sleepStatusArray.add((int)sleepStatus);
        }

    }

    /**
     * 解析出每小时的睡眠分钟数（深睡+浅睡）
     */
    private void parseSleepMinutesInEachHour() {
        if (this.sleepMinutesInHoursArray == null) {
            this.sleepMinutesInHoursArray = new ArrayList<>();
        } else {
            this.sleepMinutesInHoursArray.clear();
        }

        int minuteCount = this.sleepData.length * 4;// 总分钟数
        int hourMinutes = 0;
        for (int i = 0; i < minuteCount; i++) {

            byte sleepStatus = this.checkSleepStatusForMinute(i);
            // Only deep and light minutes count; wake and none are left out.
            if (sleepStatus == SLEEP_DEEP || sleepStatus == SLEEP_LIGHT) {
                hourMinutes++;
            }

            // 960 is a multiple of 60, so the list ends with exactly 16 hourly counts, each 0 to
            // 60, and no partial hour is left pending.
            if ((i + 1) % 60 == 0) {
                this.sleepMinutesInHoursArray.add(hourMinutes);
                hourMinutes = 0;
            }
        }
    }

    public ArrayList<Integer> getSleepMinutesInHoursArray() {
        return this.sleepMinutesInHoursArray;
    }

    /**
     * The BHTimeSystem singleton does the hour and minute formatting.
     */
    public String getStartTimeString() {
        return BHTimeSystem.getInstance().format24HourTimeStr(this.startHour, this.startMinute);
    }

    public String getEndTimeString() {
        return BHTimeSystem.getInstance().format24HourTimeStr(this.endHour, this.endMinute);
    }

    @Override
    public String toString() {
        return StringUtils.format("date = %d-%02d-%02d, totalSleepMinutes = %d, deepSleepMinutes = %d, lightSleepMinutes = %d, wakeMinutes = %d, startHour = %d, startMinute = %d, endHour = %d, endMinute = %d", year, month, day, totalSleepMinutes, deepSleepMinutes, lightSleepMinutes, wakeMinutes, startHour, startMinute, endHour, endMinute);
    }

    /**
     * Twelve columns matching getCsvValues; wakeLength holds wakeMinutes and sleepAction holds the
     * raw sleep bytes.
     */
    public String getCsvTitle() {
        String title = "year," +
                "month," +
                "day," +
                "totalSleepMinutes," +
                "deepSleepMinutes," +
                "lightSleepMinutes," +
                "wakeLength," +
                "sleepStartHour," +
                "sleepStartMinute," +
                "sleepEndHour," +
                "sleepEndMinute," +
                "sleepAction";
        return title;
    }

    public String getCsvValues() {
        StringBuilder sb = new StringBuilder();
        sb.append(year).append(",");
        sb.append(month).append(",");
        sb.append(day).append(",");

        sb.append(totalSleepMinutes).append(",");
        sb.append(deepSleepMinutes).append(",");
        sb.append(lightSleepMinutes).append(",");
        sb.append(wakeMinutes).append(",");

        sb.append(startHour).append(",");
        sb.append(startMinute).append(",");
        sb.append(endHour).append(",");
        sb.append(endMinute).append(",");

        // The raw packed bytes are printed signed and space-separated, not the decoded per-minute
        // states.
        if (this.sleepData != null) {
            for (byte data : this.sleepData) {
                sb.append(data).append(" ");
            }
        }

        return sb.toString();
    }
}
