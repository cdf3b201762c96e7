/*
 * Chart point for the speed graph that also keeps the sample time, so a marker can show time,
 * speed and the km/h label together.
 */
package com.zaltator.app.features.agps.data;

import android.content.Context;
import android.text.format.DateFormat;

import com.zaltator.app.assets.Units;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.data.Entry;

public class SpeedChartEntry extends Entry
{
    private long mTimeStamp = 0;
    public SpeedChartEntry(float x, float y, long timeinMillis) {super(x, y); this.mTimeStamp = timeinMillis;}


    /**
     * Omits the time when the timestamp is 0. A speed of 12.5 then prints as 12.50 followed by the
     * unit label, with no leading clock time.
     */
    public String getMarkerText(Context context)
    {
        if (mTimeStamp > 0)
            return StringUtils.format("%s %.2f %s", DateFormat.format("kk:mm", mTimeStamp), getY(), Units.Speed.km_p_h(context));
        else
            return StringUtils.format("%.2f %s", getY(), Units.Speed.km_p_h(context));
    }
}
