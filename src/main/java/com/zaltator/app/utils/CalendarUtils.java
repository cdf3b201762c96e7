/*
 * Date helpers built on java.util.Calendar in the default time zone and locale. Each call builds a
 * fresh Calendar from the Date, reads or zeroes fields, and converts back, so calls share no state
 * beyond the week-name array fixed at class load. Day checks set both sides to midnight and
 * compare the two instants.
 */
package com.zaltator.app.utils;

import android.content.res.Resources;

import com.shirajo.ctfit.R;
import com.zaltator.protocol.core.BHCommands;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。星期的顺序与BHCommands.weekFlags一致：周日在前。
 */
public class CalendarUtils {
    /**
     * getShortWeekdays is indexed by the Calendar day constants, SUNDAY 1 to SATURDAY 7, so the
     * range 1 to 8 leaves seven names with Sunday at index 0; they are read once, in the locale
     * current at class load.
     */
    public static final String[] SHORT_WEEK_SYMBOLS = Arrays.copyOfRange(DateFormatSymbols.getInstance().getShortWeekdays(), Calendar.SUNDAY, Calendar.SATURDAY + 1);

    public static String[] getWeekSymbols() {
        return Arrays.copyOfRange(DateFormatSymbols.getInstance().getWeekdays(), Calendar.SUNDAY, Calendar.SATURDAY + 1);
    }

    public static Date getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        clearTimeField(calendar);
        return calendar.getTime();
    }

    public static void clearTimeField(Calendar calendar) {
        // HOUR_OF_DAY rather than HOUR, so an afternoon time goes to midnight and not noon; the
        // passed Calendar is changed in place.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** 只比较年和月：小于、等于、大于分别返回负数、0、正数 */
    public static int compareDateInMonth(Date date1, Date date2) {
        // MONTH is zero-based, so year*12+month numbers months consecutively: December of year Y
        // gives Y*12+11 and January of Y+1 gives Y*12+12, one apart.
        int month1 = getDateField(date1, Calendar.YEAR) * 12 + getDateField(date1, Calendar.MONTH);
        int month2 = getDateField(date2, Calendar.YEAR) * 12 + getDateField(date2, Calendar.MONTH);
        return Integer.compare(month1, month2);
    }

    public static int getDateField(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    public static int getDaysOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 今天的某时某分 */
    public static Date dateFromHourMinute(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        clearTimeField(calendar);
        // Calendar is lenient by default, so out-of-range values roll over; for example, minute 90
        // becomes the next hour plus 30.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    public static Date dateFromHour(int hour, int minute) {
        return dateFromHourMinute(hour, minute);
    }

    public static int[] hourMinuteOfDate(Date date) {
        return new int[]{hourFromDate(date), minuesFromDate(date)};
    }

    public static int hourFromDate(Date date) {
        return getDateField(date, Calendar.HOUR_OF_DAY);
    }

    public static int minuesFromDate(Date date) {
        return getDateField(date, Calendar.MINUTE);
    }

    /** 闹钟重复的文字：每天、工作日、不重复，或选中的星期 */
    public static String getSelectedWeekTxt(byte alarmSet, Resources resources) {
        switch (BHCommands.checkAlarmSet(alarmSet)) {
            case BHCommands.AlarmRepeatStateEveryDay:
                return resources.getString(R.string.alarm_RepeatEveryday);
            case BHCommands.AlarmRepeatStateWorkDay:
                return resources.getString(R.string.alarm_RepeatWorkday);
            case BHCommands.AlarmRepeatStateNoDay:
                return resources.getString(R.string.alarm_RepeatNever);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < BHCommands.weekFlags.length; i++) {
            // weekFlags and SHORT_WEEK_SYMBOLS share the Sunday-first order, so a set flag at
            // index i adds name i, with one space only between names.
            if ((alarmSet & BHCommands.weekFlags[i]) != 0) {
                if (builder.length() > 0) builder.append(' ');
                builder.append(SHORT_WEEK_SYMBOLS[i]);
            }
        }
        return builder.toString();
    }

    public static boolean isDateInToday(Date date) {
        return getStartOfDay(date).equals(getStartOfDay(new Date()));
    }

    public static boolean isDateInYesterday(Date date) {
        Calendar calendar = Calendar.getInstance();
        // add carries across month and year boundaries, so on the first of a month this lands on
        // the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return getStartOfDay(date).equals(getStartOfDay(calendar.getTime()));
    }
}
