/*
 * Keeps one process-wide 12/24-hour flag and formats hour and minute pairs with it. A time range
 * is both ends formatted the same way and joined by "-".
 */
package com.zaltator.protocol.core;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * 时间显示制式（12/24 小时，跟随手环用户信息的设置）。
 */
public class BHTimeSystem {

    private static final BHTimeSystem sInstance = new BHTimeSystem();

    /**
     * volatile, so a flag set on one thread is seen by formatting on other threads.
     */
    private volatile boolean mIs12HourSystem;

    public static BHTimeSystem getInstance() {
        return sInstance;
    }

    public void setIs12HourSystem(boolean is12HourSystem) {
        mIs12HourSystem = is12HourSystem;
    }

    public static String[] getAmPmStrings() {
        return DateFormatSymbols.getInstance().getAmPmStrings();
    }

    /** 24 小时制的时刻（0-23 时）按当前制式显示：24 小时 "08:05"，12 小时 "8:05 AM" */
    public String format24HourTimeStr(int hour, int minute) {
        if (!mIs12HourSystem) {
            return String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
        }
        // Hours 0 and 12 both show as 12. For example, 13:05 becomes "1:05" with the second am/pm
        // string, and 0:30 becomes "12:30" with the first.
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        // The am/pm text comes from the default locale on each call, while Locale.ENGLISH keeps
        // the digits Latin.
        String amPm = getAmPmStrings()[hour % 24 < 12 ? 0 : 1];
        return String.format(Locale.ENGLISH, "%d:%02d %s", hour12, minute, amPm);
    }

    /** 时间段 "开始-结束" */
    public String formatDurationTime(int startHour, int startMinute, int endHour, int endMinute) {
        return format24HourTimeStr(startHour, startMinute) + "-" + format24HourTimeStr(endHour, endMinute);
    }
}
