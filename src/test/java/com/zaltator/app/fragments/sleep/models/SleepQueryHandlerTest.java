/*
 * Stores two nights of sleep records in the app's SQLite store, yesterday's and today's, each
 * built by night as the watch's raw bytes, then asks the day, week and month query handlers for
 * them. Each handler answers through a callback that fills an AtomicReference, and answer polls
 * until that reference is set. The day query is expected to decode the minute-by-minute sleep
 * states. The week and month queries give one SleepShortModel per calendar day, and a day with no
 * record is marked invalid.
 */
package com.zaltator.app.fragments.sleep.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zaltator.app.fragments.chart.Date2;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/** The sleep screens' day, week and month queries answer from the watch's records in the store (BH family). */
@RunWith(RobolectricTestRunner.class)
public class SleepQueryHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Date today;
    private Date yesterday;

    @Before
    public void storeTwoNights() {
        today = CalendarUtils.getStartOfDay(new Date());
        yesterday = new Date(today.getTime() - 86400000L);
        BHSQLiteOpenHelper store = BHSQLiteOpenHelper.getInstance(context);
        // Yesterday holds 400 minutes with 120 deep and today 460 with 150, so each assertion can
        // tell which night it read.
        store.insertOldSportInfo("SportSleep", BHSQLiteOpenHelper.formatDateStr(yesterday), night(yesterday, 400, 120));
        store.insertOldSportInfo("SportSleep", BHSQLiteOpenHelper.formatDateStr(today), night(today, 460, 150));
    }

    /** a sleep record as the watch sends it: date, totals in minutes, period, then 2 bits a minute from 20:00 */
    private static byte[] night(Date date, int total, int deep) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The header is 16 bytes: the 4-byte date, four 2-byte totals and 4 period bytes. The 240
        // bytes after it hold 4 minutes a byte, which is 960 minutes, from 20:00 to 12:00.
        ByteBuffer buffer = ByteBuffer.allocate(16 + 240).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) calendar.get(Calendar.YEAR)).put((byte) (calendar.get(Calendar.MONTH) + 1))
                .put((byte) calendar.get(Calendar.DAY_OF_MONTH));
        // Total, deep, then total minus deep; for yesterday that is 400, 120 and 280.
        buffer.putShort((short) total).putShort((short) deep).putShort((short) (total - deep)).putShort((short) 0);
        // BHTimeSystemTest reads this same layout as start hour, start minute, end hour and end
        // minute, so this night runs from 23:00 to 06:40.
        buffer.put((byte) 23).put((byte) 0).put((byte) 6).put((byte) 40);
        // Bytes 60 to 99 cover minutes 240 to 399 of the array, so minute 240 is the first deep
        // one, which the day test reads back.
        for (int i = 0; i < 240; i++) buffer.put((byte) (i >= 60 && i < 100 ? 0x55 : 0)); // deep sleep from 00:00 to 02:40
        return buffer.array();
    }

    /**
     * Starts the query, then polls up to 200 times with 10 ms sleeps, about 2 s in all, idling the
     * main looper each time so a callback posted there can run. If no result arrives, result.get()
     * is null and the test ends with a NullPointerException.
     */
    private static <P> Object answer(QueryHandlerBase<P> handler, P param, AtomicReference<QueryResult> result) throws InterruptedException {
        handler.query("test", param);
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get().getResult();
    }

    @Test
    public void dayWeekAndMonthComeFromTheStore() throws InterruptedException {
        AtomicReference<QueryResult> day = new AtomicReference<>();
        SleepDayModel dayModel = (SleepDayModel) answer(new SleepDayQueryHandler(context, day::set), today, day);
        assertEquals(460, dayModel.sleepInfo.totalSleepMinutes);
        // Index 240 is 00:00 in the 20:00-based array, where the record's deep run begins, and
        // state 1 marks a deep minute.
        assertEquals(1, (int) dayModel.sleepInfo.getSleepStatusArray().get(240));
        // No heart-rate record was stored, so the day model carries none.
        assertNull(dayModel.heartRateValues);

        AtomicReference<QueryResult> week = new AtomicReference<>();
        // The range runs from two days before today to four days after it: seven days, with index
        // 0 the day before yesterday, 1 yesterday, 2 today and 3 tomorrow.
        Date2 lastDays = new Date2(new Date(yesterday.getTime() - 86400000L), new Date(today.getTime() + 4 * 86400000L));
        @SuppressWarnings("unchecked")
        ArrayList<SleepShortModel> days = (ArrayList<SleepShortModel>) answer(new SleepWeekQueryHandler(context, week::set), lastDays, week);
        assertEquals(7, days.size());
        assertFalse(days.get(0).isValid());          // no record that night
        assertEquals(120, days.get(1).totalDeepMinutes);
        assertEquals(460, days.get(2).totalSleepMinutes);
        assertFalse(days.get(3).isValid());          // tomorrow

        AtomicReference<QueryResult> month = new AtomicReference<>();
        @SuppressWarnings("unchecked")
        ArrayList<SleepShortModel> monthDays = (ArrayList<SleepShortModel>) answer(new SleepMonthQueryHandler(context, month::set), today, month);
        // There is one entry per day of the month and index 0 is the 1st, so today sits at
        // dayOfMonth - 1.
        assertEquals(CalendarUtils.getDaysOfMonth(today), monthDays.size());
        int dayOfMonth = CalendarUtils.getDateField(today, Calendar.DAY_OF_MONTH);
        assertTrue(monthDays.get(dayOfMonth - 1).isValid());
        assertNotNull(monthDays.get(dayOfMonth - 1));
        assertEquals(460, monthDays.get(dayOfMonth - 1).totalSleepMinutes);
    }
}
