/*
 * Value-style row that shows a blood pressure range. setBooldScope stores both bounds and rebuilds
 * the detail text straight away.
 */
package com.zaltator.app.fragments.editor;

import android.annotation.SuppressLint;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * 血压参考值：舒张压~收缩压。
 */
public class BloodCellModel extends UITableViewCellModel {
    public String bloodUnit;
    public int bloodMinValue;
    public int bloodMaxValue;

    public BloodCellModel() {
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        accessoryType = 3;
    }

    public void setBooldScope(int min, int max) {
        bloodMinValue = min;
        bloodMaxValue = max;
        updateValueText();
    }

    @SuppressLint("DefaultLocale")
    public void updateValueText() {
        // The maximum comes first with no space before the unit. For example, min 80, max 120 and
        // "mmHg" give "120/80mmHg".
        detailText = String.format("%d/%d%s", bloodMaxValue, bloodMinValue, bloodUnit);
    }
}
