// Replacement for MPAndroidChart (not served here): turns axis and data values into the texts drawn beside them.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.Locale;

public abstract class ValueFormatter {

    /** The text of a data value: whole numbers without decimals, others with one. */
    public String getFormattedValue(float value) {
        if (value == Math.rint(value)) return Integer.toString(Math.round(value));
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    /** The text of an axis label at the given value. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
