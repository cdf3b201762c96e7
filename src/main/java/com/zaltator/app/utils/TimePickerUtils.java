/*
 * Nudges a TimePicker so it redraws its current time.
 */
package com.zaltator.app.utils;

import android.widget.TimePicker;

public class TimePickerUtils {

    /** 时间选择器刚显示时不刷新所选时间：重设一次让它重绘 */
    public static void fixNotDisplayBug(TimePicker timePicker) {
        int hour = timePicker.getHour();
        int minute = timePicker.getMinute();
        // Stepping to another hour and back forces a change; % 24 turns 23 into 0 rather than 24.
        timePicker.setHour((hour + 1) % 24);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
    }
}
