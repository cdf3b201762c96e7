/*
 * Reads and sets the enable flag of an alarm settings byte. setAlarmEnabled returns a new byte in
 * which only the bits of BHCommands.MASK_ALARM_ACTIVITED change, so the weekday bits pass through
 * intact.
 */
package com.zaltator.protocol.manager;

import com.zaltator.protocol.core.BHCommands;

/** 闹钟设置字节：bit7 开关，bit0-6 星期重复 */
public class BHAlarmSet {

    public static boolean isAlarmEnabled(byte alarmSet) {
        return BHCommands.isAlarmChecked(alarmSet);
    }

    public static byte setAlarmEnabled(byte alarmSet, boolean enabled) {
        if (enabled) {
            return (byte) (alarmSet | BHCommands.MASK_ALARM_ACTIVITED);
        }
        return (byte) (alarmSet & ~BHCommands.MASK_ALARM_ACTIVITED);
    }
}
