/*
 * Computes the current, previous and next week as Date2 ranges, with weeks starting on Sunday or
 * on Monday. Each method sets the calendar's first day of week before setting DAY_OF_WEEK, so that
 * set resolves inside the intended week. The previous and next ranges are derived from a given
 * week's start or end date: the date is snapped to the week boundary, moved one day across it, and
 * the other end is then snapped within that new week.
 */
package com.zaltator.app.fragments.chart;

import androidx.annotation.NonNull;

import com.zaltator.app.utils.CalendarUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeekUtility {

    /**
     * When dataLastDate is true the range ends today instead of on the week's last day, so the
     * range never reaches past the current date.
     */
    public static Date2 getThisWeekDate2(boolean dataLastDate, boolean weekStartMonday) {
        int firstDay = Calendar.SUNDAY;
        int lastDay = Calendar.SATURDAY;
        if (weekStartMonday) {
            firstDay = Calendar.MONDAY;
            lastDay = Calendar.SUNDAY;
        }


        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setFirstDayOfWeek(firstDay);
        CalendarUtils.clearTimeField(calendar);
        Date2 date2 = new Date2();

        // With a Monday start, setting SUNDAY lands on the Sunday that closes the current week,
        // not the previous one; the later set to firstDay then moves back to that week's Monday,
        // so on a Wednesday the range is Monday to Sunday (or Monday to today).
        if (dataLastDate) {
            // 当前日期
            date2.setEndDate(calendar.getTime());
        } else {
            // 当前日期对应周的最后一天
            calendar.set(Calendar.DAY_OF_WEEK, lastDay);
            date2.setEndDate(calendar.getTime());
        }

        // 当前日期对应周的第一天
        calendar.set(Calendar.DAY_OF_WEEK, firstDay);
        date2.setStartDate(calendar.getTime());
        return date2;
    }

    public static Date2 getPreWeekDate2(@NonNull Date weekStartDate, boolean weekStartMonday) {
        int firstDay = Calendar.SUNDAY;
        if (weekStartMonday) {
            firstDay = Calendar.MONDAY;
        }

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setFirstDayOfWeek(firstDay);
        calendar.setTime(weekStartDate);
        CalendarUtils.clearTimeField(calendar);

        // The date is snapped to its week's first day, then stepped back one day to the previous
        // week's last day, which becomes the end. Snapping that day to firstDay then gives the
        // start six days earlier, e.g. Sunday back to Monday with a Monday start.
        Date2 date2 = new Date2();
        // 上周最后一天
        calendar.set(Calendar.DAY_OF_WEEK, firstDay);
        calendar.add(Calendar.DATE, -1);
        date2.setEndDate(calendar.getTime());

        // 上周第一天
        calendar.set(Calendar.DAY_OF_WEEK, firstDay);
        date2.setStartDate(calendar.getTime());
        return date2;
    }

    public static Date2 getNextWeekDate2(@NonNull Date weekEndDate, boolean weekStartMonday) {
        int firstDay = Calendar.SUNDAY;
        int lastDay = Calendar.SATURDAY;
        if (weekStartMonday) {
            firstDay = Calendar.MONDAY;
            lastDay = Calendar.SUNDAY;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(firstDay);
        calendar.setTime(weekEndDate);
        CalendarUtils.clearTimeField(calendar);

        // The date is snapped to its week's last day, and one day on is the next week's first day,
        // which becomes the start. Snapping to lastDay again moves six days forward to the end.
        Date2 date2 = new Date2();
        // 下周第一天
        calendar.set(Calendar.DAY_OF_WEEK, lastDay);
        calendar.add(Calendar.DATE, 1);
        date2.setStartDate(calendar.getTime());

        // 下周最后一天
        calendar.set(Calendar.DAY_OF_WEEK, lastDay);
        date2.setEndDate(calendar.getTime());
        return date2;
    }
}
