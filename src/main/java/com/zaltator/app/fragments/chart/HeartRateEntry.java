/*
 * Chart entry that can carry a timestamp and builds its own marker label: the y value as a rounded
 * heart rate followed by the bpm unit, prefixed with the clock time when a timestamp is set.
 */
package com.zaltator.app.fragments.chart;

import android.content.Context;
import android.text.format.DateFormat;

import com.zaltator.app.assets.Units;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.data.Entry;

public class HeartRateEntry extends Entry {
    /**
     * Zero means no time is attached, and getMarkerText then omits the time.
     */
    private long mTimeStamp = 0;

    public HeartRateEntry(float x, float y) {
        super(x, y);
    }

    public HeartRateEntry(float x, float y, long timeStamp) {
        super(x, y);
        mTimeStamp = timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public String getMarkerText(Context context) {
        if (mTimeStamp == 0) return StringUtils.format("%.0f %s", getY(), Units.bpm(context));
        // "%.0f" rounds the rate, so 72.6 shows as 73; in this timed form the unit follows the
        // number with no space, unlike the untimed form.
        return StringUtils.format("%s %.0f%s", DateFormat.format("kk:mm", mTimeStamp), getY(), Units.bpm(context));
    }
}
