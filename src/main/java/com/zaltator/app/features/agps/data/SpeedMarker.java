/*
 * Chart marker that shows a speed entry's own time-and-speed text and leaves any other entry to
 * the BalloonMarker default.
 */
package com.zaltator.app.features.agps.data;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zaltator.app.fragments.chart.BalloonMarker;
import com.github.mikephil.charting.data.Entry;

public class SpeedMarker extends BalloonMarker
{
    public SpeedMarker(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void updateContent(Entry e)
    {
        // Entries that are not SpeedChartEntry instances fall back to the parent's text.
        if (e instanceof SpeedChartEntry)
        {
            SpeedChartEntry speedChartEntry = (SpeedChartEntry) e;
            mTextView.setText(speedChartEntry.getMarkerText(getContext()));
        }
        else
        {
            super.updateContent(e);
        }
    }
}
