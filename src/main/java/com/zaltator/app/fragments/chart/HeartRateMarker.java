/*
 * Balloon marker whose label uses a HeartRateEntry's own marker text (rate, with the time when one
 * is set) and falls back to BalloonMarker's value formatting for any other entry.
 */
package com.zaltator.app.fragments.chart;

import android.content.Context;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.data.Entry;

public class HeartRateMarker extends BalloonMarker {

    public HeartRateMarker(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void updateContent(Entry e) {
        if (e instanceof HeartRateEntry) {
            HeartRateEntry heartRateEntry = (HeartRateEntry) e;
            mTextView.setText(heartRateEntry.getMarkerText(getContext()));
        } else {
            super.updateContent(e);
        }
    }
}
