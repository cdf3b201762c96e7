/*
 * Decodes one day's activity summary from a little-endian byte record into public fields. It then
 * offers derived views of that data: distance in meters or kilometers, step progress against a
 * goal, a readable string and a CSV row. parseWithBytes must run first; until then every field is
 * zero.
 */
package com.zaltator.protocol.data;

import androidx.annotation.NonNull;

import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BHTotalSportInfo extends BaseSportInfo {
    private static final String TAG = "BHTotalSportInfo";

    public short year;
    public byte month;
    public byte day;
    public int todaySteps;
    public int todayCalories;
    /**
     * distance in units of 10 meters
     */
    private int todayDistance;
    public int todayExerciseMinutes;
    public int todaySleepMinutes;
    public int latesHeart;

    @Override
    public void parseWithBytes(@NonNull byte[] in) {
        ByteBuffer buffer = ByteBuffer.wrap(in);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Reads 17 bytes in a fixed order. On a short record the exception is printed, fields read
        // so far keep their new values and the rest keep their old ones.
        try {
            year = buffer.getShort();
            month = buffer.get();
            day = buffer.get();
            int shortSteps = UInt16.toInt(buffer.getShort());
            todayCalories = UInt16.toInt(buffer.getShort());
            todayDistance = UInt16.toInt(buffer.getShort());
            todayExerciseMinutes = UInt16.toInt(buffer.getShort());
            todaySleepMinutes = UInt16.toInt(buffer.getShort());
            // The high byte of the step count sits after sleep minutes and is merged below. For
            // example, low bits 4660 and high byte 1 give 65536 + 4660 = 70196 steps.
            byte highBit = buffer.get();
            latesHeart = UInt8.toInt(buffer.get());

            // steps: low 16 bits followed later by the high byte
            todaySteps = shortSteps | (highBit << 16);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();
    }

    public int getOriginDistance() {
        return todayDistance;
    }

    public float getDistanceInKm() {
        return BHCalculator.transformDistance(todayDistance);
    }

    /**
     * The raw value is in 10-meter units, so 123 becomes 1230 meters.
     */
    public int getDistanceInMeter() {
        return todayDistance * 10;
    }

    /**
     * Returns a fraction, not a percentage: 4000 steps against a goal of 8000 gives 0.5. A zero
     * goal returns 0 instead of dividing.
     */
    public float getStepsArchivedPercent(int stepsGoal) {
        if (stepsGoal == 0) return 0;
        return 1.0f * todaySteps / stepsGoal;
    }

    @Override
    public String toString() {
        return StringUtils.format(
                "date=%d-%02d-%02d, todaySteps=%d, todayCalories=%d, todayDistance=%d, todayExerciseMinutes=%d, todaySleepMinutes=%d, latesHeart=%d",
                year, month, day, todaySteps, todayCalories, todayDistance, todayExerciseMinutes, todaySleepMinutes, latesHeart);
    }

    /**
     * The column order matches getCsvValues.
     */
    public String getCsvTitle() {
        return "year,"
                + "month,"
                + "day,"
                + "steps,"
                + "calories,"
                + "distance,"
                + "exerciseMinutes,"
                + "sleepMinutes,"
                + "lastHeartRate,";
    }

    public String getCsvValues() {
        return (int) year + ","
                + (int) month + ","
                + (int) day + ","
                + todaySteps + ","
                + todayCalories + ","
                + todayDistance + ","
                + todayExerciseMinutes + ","
                + todaySleepMinutes + ","
                + latesHeart;
    }

}
