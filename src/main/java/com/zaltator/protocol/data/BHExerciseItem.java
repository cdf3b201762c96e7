/*
 * Holds one exercise session read from a little-endian buffer that the caller owns.
 * parseWithBuffer consumes a 20-byte summary, and parseExerciseHearts later consumes one heart
 * byte per exercise minute. The caller sets the date fields, and getDate and getDurationString
 * combine them with the start and end times.
 */
package com.zaltator.protocol.data;

import androidx.annotation.Nullable;

import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

public class BHExerciseItem {
    public int year;
    public int month;
    public int day;

    public int exerciseMode;
    public int exerciseMinutes;
    public byte exerciseStartHour;
    public byte exerciseStartMinute;
    public byte exerciseEndHour;
    public byte exerciseEndMinute;
    public int exerciseSteps;
    public int exerciseDistance;
    public int exerciseCalories;
    public int maxSPM, averSPM;
    public int maxHeart, averHeart;

    @Nullable
    public int[] exerciseHearts;

    /**
     * Summary layout: mode (2), minutes (2), start hour, start minute, end hour, end minute, steps
     * (4), distance (2), calories (2), then max and average SPM and heart, one byte each, 20 bytes
     * in all. Exceptions are printed, so a short buffer leaves the later fields unchanged.
     */
    public void parseWithBuffer(ByteBuffer reader) {
        try {
            this.exerciseMode = UInt16.toInt(reader.getShort());
            this.exerciseMinutes = UInt16.toInt(reader.getShort());
            this.exerciseStartHour = reader.get();
            this.exerciseStartMinute = reader.get();
            this.exerciseEndHour = reader.get();
            this.exerciseEndMinute = reader.get();
            this.exerciseSteps = reader.getInt();
            this.exerciseDistance = UInt16.toInt(reader.getShort());
            this.exerciseCalories = UInt16.toInt(reader.getShort());
            this.maxSPM = UInt8.toInt(reader.get());
            this.averSPM = UInt8.toInt(reader.get());
            this.maxHeart = UInt8.toInt(reader.get());
            this.averHeart = UInt8.toInt(reader.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseExerciseHearts(ByteBuffer reader) {
        // The length comes from exerciseMinutes, so parseWithBuffer must run first; 30 minutes
        // consumes 30 bytes. If too few bytes remain, nothing is copied and exerciseHearts stays
        // as it was.
        byte[] buf = new byte[exerciseMinutes];
        try {
            reader.get(buf);
            exerciseHearts = new int[buf.length];
            for (int j = 0; j < buf.length; j++) {
                exerciseHearts[j] = UInt8.toInt(buf[j]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDurationString() {
        return BHTimeSystem.getInstance().formatDurationTime(exerciseStartHour, exerciseStartMinute, exerciseEndHour, exerciseEndMinute);
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();

        // Seconds are zero, but milliseconds remain from the current instant; the month is
        // converted to Calendar's 0-based value.
        calendar.set(year, month - 1, day, exerciseStartHour, exerciseStartMinute, 0);
        return calendar.getTime();
    }


}
