/*
 * Labels the sleep heart-rate axis with the hour number at every third hour.
 */
package com.zaltator.app.fragments.sleep;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.zaltator.protocol.util.StringUtils;

/**
 * 睡眠心率图的横轴：0~96，每10分钟一点，从20:00起，每3小时标一个整点。
 */
class SleepXAxisFormatter extends ValueFormatter {
    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // Rounds to the nearest point and labels only every 18th one. For example, 36 gives (20 +
        // 6) % 24 = "2".
        int index = (int) (value + 0.5f);
        if (index < 0 || index > 96 || index % 18 != 0) {
            return "";
        }
        return StringUtils.format("%d", (20 + index / 6) % 24);
    }
}
