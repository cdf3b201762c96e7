/*
 * Labels the 144-position day axis: each multiple of six is one step, steps divisible by four show
 * their number and the others a dot. So 24 reads "4", 6 reads "·", and other positions stay blank.
 */
package com.zaltator.app.fragments.heartrate;

import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class HeartXAxisFormatter extends ValueFormatter {


    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        int intValue = (int) value;
        if (intValue % 6 == 0) {
            intValue /= 6;
            if (intValue % 4 == 0)
                return StringUtils.format("%d", intValue);
            else
                return "·";
        } else
            return "";
    }
}
