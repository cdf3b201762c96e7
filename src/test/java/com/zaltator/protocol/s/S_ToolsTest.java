/*
 * Checks the day helpers that key K6 records across the turn of a year. A time late on one day
 * must give that day's string key, number key, hour and minute. The day count between two dates
 * must count calendar dates, not elapsed time. isToday is checked against the current clock and
 * the day before.
 */
package com.zaltator.protocol.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltator.protocol.util.TimeUtils;

import org.junit.Test;

import java.util.Date;

/** The day keys and day counts of the K6 records. */
public class S_ToolsTest {

    @Test
    public void recordsOfOneDayShareTheDayKeysAndDaysCountAcrossTheYear() {
        long evening = TimeUtils.dateFromLong(2024, 12, 30, 23, 59);
        long morning = TimeUtils.dateFromLong(2025, 1, 2, 0, 1);

        assertEquals("2024-12-30", S_Tools.getDateTime(evening));
        // The number key is the year, month and day digits run together, so it sorts in date
        // order.
        assertEquals(20241230, S_Tools.getDayTime(evening));
        assertEquals(TimeUtils.formatTime(2024, 12, 30), TimeUtils.getCurDayTime(evening));
        assertEquals(23, S_Tools.getTimeHour(evening));
        assertEquals(59, S_Tools.getTimeMin(evening));

        // From 23:59 on one day to 00:01 three dates later counts as 3, though only a little over
        // 48 hours pass.
        assertEquals(3, S_Tools.differentDays(new Date(evening), new Date(morning)));
        // The same date at a later hour counts as 0.
        assertEquals(0, S_Tools.differentDays(new Date(morning), new Date(TimeUtils.getCurHourTime(morning, 23))));

        assertTrue(S_Tools.isToday(S_Tools.getDayTime(System.currentTimeMillis())));
        assertFalse(S_Tools.isToday(S_Tools.getDayTime(System.currentTimeMillis() - TimeUtils.ONE_DAY_MILLISECOND)));
    }
}
