/*
 * Parses a raw sleep record and checks its start and end times in the 24-hour format, then in the
 * 12-hour format after BHTimeSystem is switched over.
 */
package com.zaltator.protocol.core;

import static org.junit.Assert.assertEquals;

import com.zaltator.protocol.data.BHSleepInfo;

import org.junit.After;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/** A night's sleep read from the watch, shown in the 24- or 12-hour system of the user's settings. */
public class BHTimeSystemTest {

    /**
     * The JVM's default locale is saved here so that restore can put it back.
     */
    private final Locale mLocale = Locale.getDefault();

    /**
     * BHTimeSystem is a singleton and the default locale is process-wide, so both are reset after
     * the test to keep them from reaching other tests.
     */
    @After
    public void restore() {
        BHTimeSystem.getInstance().setIs12HourSystem(false);
        Locale.setDefault(mLocale);
    }

    @Test
    public void sleepPeriodFollowsTheHourSystem() {
        // The US locale gives the AM and PM markers checked below.
        Locale.setDefault(Locale.US);
        ByteBuffer payload = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        payload.putShort((short) 2024).put((byte) 5).put((byte) 6)
                .putShort((short) 455).putShort((short) 120).putShort((short) 300).putShort((short) 35)
                .put((byte) 22).put((byte) 30).put((byte) 6).put((byte) 5);
        BHSleepInfo sleep = new BHSleepInfo();
        sleep.parseWithBytes(payload.array());

        assertEquals(455, sleep.totalSleepMinutes);
        assertEquals("22:30", sleep.getStartTimeString());
        assertEquals("06:05", sleep.getEndTimeString());

        BHTimeSystem.getInstance().setIs12HourSystem(true);
        assertEquals("10:30 PM", sleep.getStartTimeString());
        assertEquals("6:05 AM", sleep.getEndTimeString());
        // Midnight prints as 12:00 AM and half past noon as 12:30 PM.
        assertEquals("12:00 AM-12:30 PM", BHTimeSystem.getInstance().formatDurationTime(0, 0, 12, 30));
    }
}
