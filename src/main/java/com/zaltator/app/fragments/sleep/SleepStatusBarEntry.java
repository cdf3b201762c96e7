/*
 * One minute bar on the sleep day chart. The status picks a fixed bar height, and the marker label
 * names the status with the time range of its run of minutes.
 */
package com.zaltator.app.fragments.sleep;

import android.content.Context;

import com.github.mikephil.charting.data.BarEntry;
import com.shirajo.ctfit.R;
import com.zaltator.protocol.util.StringUtils;

/**
 * 睡眠日图的一分钟：x为从20:00起的分钟序号，柱高表示睡眠状态（0未入睡 1深睡 2浅睡 3清醒）。
 */
public class SleepStatusBarEntry extends BarEntry {
    private static final int START_MINUTE = 20 * 60;
    private static final float[] STATUS_HEIGHTS = {0, 20, 13, 7};

    private final int mSleepStatus;
    private final int mStartIndex;

    private SleepStatusBarEntry(int x, int sleepStatus, int startIndex) {
        // Masking with 3 keeps the index inside the four-entry table, so 5 maps to height 20 while
        // getSleepStatus still returns 5.
        super(x, STATUS_HEIGHTS[sleepStatus & 3]);
        mSleepStatus = sleepStatus;
        mStartIndex = startIndex;
    }

    /**
     * @param startIndex 这一段相同状态的第一分钟
     */
    public static SleepStatusBarEntry create(int x, int sleepStatus, int startIndex) {
        return new SleepStatusBarEntry(x, sleepStatus, startIndex);
    }

    public int getSleepStatus() {
        return mSleepStatus;
    }

    /** 状态名及这一段的起止时间 */
    public String getMarkerLabel(Context context) {
        int nameRes;
        switch (mSleepStatus) {
            case 1: nameRes = R.string.sleep_deep; break;
            case 2: nameRes = R.string.sleep_light; break;
            case 3: nameRes = R.string.sleep_wake; break;
            default: return "";
        }
        // For example, startIndex 250 and x 309 give 00:10 to 01:10. The +1 makes the end time the
        // end of the last minute, and % 1440 wraps past midnight.
        int start = (START_MINUTE + mStartIndex) % 1440;
        int end = (START_MINUTE + (int) getX() + 1) % 1440;
        return StringUtils.format("%s %02d:%02d-%02d:%02d", context.getString(nameRes), start / 60, start % 60, end / 60, end % 60);
    }
}
