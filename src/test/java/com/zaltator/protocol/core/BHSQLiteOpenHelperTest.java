/*
 * Exercises the SQLite store of watch records, where each row is keyed by a day string and a
 * record kind, and a flag for each day marks the kinds of history it holds. The tests read by one
 * day, by a list of days, by a list of kinds and by kind alone. They also check how today's and
 * old-history inserts set the flag, and that deleting the table clears everything.
 */
package com.zaltator.protocol.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BHSQLiteOpenHelperTest {

    @Test
    public void recordsAreAnsweredByDateAndKind() {
        BHSQLiteOpenHelper db = BHSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        Calendar calendar = Calendar.getInstance();
        // 13:30 on 5 March 2024; the time of day is dropped, so the key matches the date given
        // alone.
        calendar.set(2024, Calendar.MARCH, 5, 13, 30);
        // the watch's (year, month, day) and the screens' time give the same key
        String day = BHSQLiteOpenHelper.formatDateStr((short) 2024, (byte) 3, (byte) 5);
        assertEquals(day, BHSQLiteOpenHelper.formatDateStr(calendar.getTime()));
        // The int overload gives the next day's key.
        String other = BHSQLiteOpenHelper.formatDateStr(2024, 3, 6);

        db.insertTodaySportInfo("SportTotal", day, new byte[]{1});
        // A second write for the same day and kind replaces the first, so {2} is read back.
        db.insertTodaySportInfo("SportTotal", day, new byte[]{2});
        db.insertOldSportInfo("SportHeart", day, new byte[]{3});
        db.insertOldSportInfo("SportTotal", other, new byte[]{4});

        assertArrayEquals(new byte[]{2}, db.readSportInfo(day, "SportTotal"));
        assertNull(db.readSportInfo(day, "SportWalk"));
        // One result per requested day, in request order, with null for a day that has no row,
        // such as 2024-03-07.
        ArrayList<byte[]> totals = db.querySportInfo("SportTotal",
                new ArrayList<>(Arrays.asList(other, "2024-03-07", day)));
        assertEquals(3, totals.size());
        assertArrayEquals(new byte[]{4}, totals.get(0));
        assertNull(totals.get(1));
        assertArrayEquals(new byte[]{2}, totals.get(2));
        // Likewise one result per kind, in the order the kinds are given.
        ArrayList<byte[]> kinds = db.querySportInfoWithKeys(new String[]{"SportWalk", "SportTotal", "SportHeart"}, day);
        assertEquals(3, kinds.size());
        assertNull(kinds.get(0));
        assertArrayEquals(new byte[]{3}, kinds.get(2));
        // Every SportTotal row across days: day's replaced value first, then other's.
        ArrayList<byte[]> all = db.queryAllRowsForKey("SportTotal");
        assertArrayEquals(new byte[]{2}, all.get(0));
        assertArrayEquals(new byte[]{4}, all.get(1));

        // Deleting the table also clears the day flags, which then read back as 0.
        db.deleteTable();
        assertNull(db.readSportInfo(day, "SportHeart"));
        assertEquals(0, db.queryRecordFlag(day));
    }

    @Test
    public void theDayFlagHoldsTheKindsOfHistorySaved() {
        BHSQLiteOpenHelper db = BHSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        String day = "2024-03-05";
        // Written as today's data, walk sets no flag bit; only the old-history insert of sleep
        // does.
        db.insertTodaySportInfo("SportWalk", day, new byte[]{1});
        db.insertOldSportInfo("SportSleep", day, new byte[]{2});
        byte flag = db.queryRecordFlag(day);
        assertTrue(BHSQLiteOpenHelper.hasSleepData(flag));
        assertFalse(BHSQLiteOpenHelper.hasWalkData(flag));
        assertFalse(BHSQLiteOpenHelper.hasTotalData(flag) || BHSQLiteOpenHelper.hasHeartData(flag)
                || BHSQLiteOpenHelper.hasExerciseData(flag));

        for (String kind : new String[]{"SportTotal", "SportWalk", "SportHeart", "SportExercise"}) {
            db.insertOldSportInfo(kind, day, new byte[]{3});
        }
        // 31 is binary 11111, one bit for each of the five kinds; a day with no rows has flag 0.
        assertEquals(31, db.queryRecordFlag(day));
        assertEquals(0, db.queryRecordFlag("2024-03-06"));
    }
}
