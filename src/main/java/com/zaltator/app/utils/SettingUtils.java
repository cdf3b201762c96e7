/*
 * Formats minute counts as hour strings for option lists, one string per input in input order.
 */
package com.zaltator.app.utils;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 久坐提醒的起振间隔：以分钟给出，以小时显示。
 */
public class SettingUtils {

    public static CharSequence parseVibrationTypeName(Context c, int minutes) {
        // Whole hours print without a decimal: 120 gives "2", while 90 gives "1.5" and 45 gives
        // "0.75".
        if (minutes % 60 == 0) {
            return Integer.toString(minutes / 60);
        }
        return Float.toString(minutes / 60.f);
    }

    public static String[] getVibrationTypeOptions(Context c, @NonNull int[] minutes) {
        String[] options = new String[minutes.length];
        for (int i = 0; i < minutes.length; i++) {
            options[i] = parseVibrationTypeName(c, minutes[i]).toString();
        }
        return options;
    }
}
