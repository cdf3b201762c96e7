/*
 * Checks the pure bit helpers that pack alarm, ring and language settings into bytes, with no
 * Android runtime. The alarm switch sits in bit 7 beside the weekday bits, and the ring byte holds
 * a vibration type above a repeat count. The language helper maps Locale.getDefault to a watch
 * mask. One test changes the JVM-wide default locale, so it is restored after each test.
 */
package com.zaltator.protocol.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltator.protocol.annotations.BHLanguage;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

/** The bits of the alarm, ring and language bytes sent to the watch. */
public class SettingBytesTest {

    /**
     * Captured when the test object is built, before any test changes the default.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void alarmSwitchIsBit7AndKeepsTheWeekdays() {
        byte weekdays = 0x3E; // Monday..Friday
        byte on = BHAlarmSet.setAlarmEnabled(weekdays, true);
        // 0x3E | 0x80 = 0xBE; clearing bit 7 again gives back exactly 0x3E.
        assertEquals((byte) 0xBE, on);
        assertTrue(BHAlarmSet.isAlarmEnabled(on));
        assertEquals(weekdays, BHAlarmSet.setAlarmEnabled(on, false));
        assertFalse(BHAlarmSet.isAlarmEnabled(weekdays));
    }

    @Test
    public void ringByteHoldsVibrationTypeAboveRepeatCount() {
        byte ring = 0x21; // the default: type 1, once
        // 0x21 is 001 00001 in binary: type 1 in the top three bits and count 1 in the low five,
        // which is why 7 and 31 below are the largest values that fit.
        assertEquals(1, BHRingSet.getRingVibrateType(ring));
        assertEquals(1, BHRingSet.getRingRepeatCount(ring));

        ring = BHRingSet.setRingVibrateType(ring, (byte) 7);
        ring = BHRingSet.setRingRepeatCount(ring, (byte) 31);
        assertEquals(7, BHRingSet.getRingVibrateType(ring));
        assertEquals(31, BHRingSet.getRingRepeatCount(ring));
        // Setting the count to 0 leaves the type bits as they were.
        ring = BHRingSet.setRingRepeatCount(ring, (byte) 0);
        assertEquals(7, BHRingSet.getRingVibrateType(ring));
        assertEquals(0, BHRingSet.getRingRepeatCount(ring));
    }

    @Test
    public void phoneLanguageBecomesTheWatchLanguageMaskOrEnglish() {
        Locale.setDefault(Locale.GERMANY);
        assertEquals(BHLanguage.GERMAN, BHLanguageHelper.getAppLanMask());
        assertEquals(3, BHLanguageHelper.getSystemLanguage());
        assertTrue(BHLanguageHelper.getSupportLanguage());

        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        // Traditional Chinese also maps to the CN mask.
        assertEquals(BHLanguage.CN, BHLanguageHelper.getAppLanMask());

        // A language without its own mask falls back to EN and is reported as unsupported.
        Locale.setDefault(BHLanguageHelper.LOCALE_VIETNAMESE);
        assertEquals(BHLanguage.EN, BHLanguageHelper.getAppLanMask());
        assertFalse(BHLanguageHelper.getSupportLanguage());
    }
}
