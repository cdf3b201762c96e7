/*
 * Bar data set whose colour for each bar depends on a mode set through setMode. In hours mode the
 * colour follows the bar's y value, read as minutes. In minutes mode it follows the sleep status
 * of a SleepStatusBarEntry. Both paths read the colour list at positions 0, 1 and 2, so at least
 * three colours must be set before the chart draws.
 */
package com.zaltator.app.fragments.sleep;

import androidx.annotation.IntDef;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SleepBarDataSet extends BarDataSet {
    public static final int HOURS_MODE = 0;
    public static final int MINUTES_MODE = 1;

    public SleepBarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({HOURS_MODE, MINUTES_MODE})
    public @interface Mode{}

    private @Mode int mode = HOURS_MODE;

    public void setMode(@Mode int mode) {
        this.mode = mode;
    }

    @Override
    public int getColor(int index) {
        if (mode == HOURS_MODE) {
            return getColorInHoursMode(index);
        } else {
            return getColorInMinutesMode(index);
        }
    }
    
    private int getColorInHoursMode(int index) {
        BarEntry entry = this.getEntryForIndex(index);
        int minutes = (int) entry.getY();
        // The int cast truncates, so 29.9 counts as 29. Example: a y of 20 is below 30 but at
        // least 15, so the bar gets colour 1.
        if (minutes >= 30) {
            return this.mColors.get(0);
        } else if (minutes >= 15) {
            return this.mColors.get(1);
        } else {
            return this.mColors.get(2);
        }
    }

    private int getColorInMinutesMode(int index) {
        BarEntry entry = this.getEntryForIndex(index);
        if (!(entry instanceof SleepStatusBarEntry)) {
            // Entries of any other class get the int 0, which Android reads as fully transparent,
            // rather than a colour from the list.
            return 0;
        }
        int status = ((SleepStatusBarEntry) entry).getSleepStatus();
        // Status 1 maps to colour 0 and status 2 to colour 1. Every other status value maps to
        // colour 2.
        if (status == 1) {
            return this.mColors.get(0);
        } else if (status == 2) {
            return this.mColors.get(1);
        } else {
            return this.mColors.get(2);
        }
    }

    @Override
    public float getBarBorderWidth() {
        return super.getBarBorderWidth();
    }
}
