/*
 * Holds one day of sleep, from either of two device families, plus that night's resting heart rate
 * samples.
 */
package com.zaltator.app.fragments.sleep.models;

import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.s.datamodel.SleepDetails;

public class SleepDayModel {
    /** S/Z设备的睡眠 */
    public BHSleepInfo sleepInfo;
    /** 其他设备的睡眠 */
    public SleepDetails sleepDetails;
    /** 前一天20点至当天12点的静心率，每10分钟一个，共96个 */
    public int[] heartRateValues;
}
