/*
 * Millisecond time helpers in the default time zone: build a timestamp from calendar fields, snap
 * a moment to midnight or a set hour of its day, and step back a week from today. Each call uses a
 * fresh Calendar, sharing no state.
 */
package com.zaltator.protocol.util;

import java.util.Calendar;

/** 时间工具（毫秒，本地时区；月份 1-12） */
public class TimeUtils {

    public static final long ONE_DAY_MILLISECOND = 24L * 60 * 60 * 1000;
    public static final long FOUR_HOUR_MILLISECOND = 4L * 60 * 60 * 1000;
    /** 手环保存的历史天数 */
    private static final int RECORD_DAYS = 7;

    public static long dateFromLong(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds and the other fields, and the month goes from 1-12 to
        // Calendar's 0-based form.
        c.clear();
        c.set(year, month - 1, day, hour, minute, 0);
        return c.getTimeInMillis();
    }

    /** 某天零点 */
    public static long formatTime(int year, int month, int day) {
        return dateFromLong(year, month, day, 0, 0);
    }

    /** 今天零点 */
    public static long formTodayTime() {
        return getCurDayTime(System.currentTimeMillis());
    }

    public static long getTodayDayTime() {
        return getCurDayTime(System.currentTimeMillis());
    }

    /** millis 所在那天的零点 */
    public static long getCurDayTime(long millis) {
        return getCurHourTime(millis, 0);
    }

    /** millis 所在那天 hour 点整 */
    public static long getCurHourTime(long millis, int hour) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** 写入 Google Fit 睡眠的最早结束时间：手环保存的最早一天（今天之前 7 天）零点 */
    public static long fixationTime() {
        // Subtracts 7 × 86,400,000 ms from today's midnight; across a daylight-saving change the
        // result lands an hour off midnight.
        return formTodayTime() - RECORD_DAYS * ONE_DAY_MILLISECOND;
    }
}
