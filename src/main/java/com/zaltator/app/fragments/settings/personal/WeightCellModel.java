/*
 * Holds one weight as both a metric and an imperial integer, converting between them through
 * ImperialUtils, and shows the one matching isImperial as detailText. The field for the active
 * unit is the source of truth: the getter for the other unit recomputes that unit from the active
 * one. setImperial converts into the imperial field when imperial is switched on. Setters store
 * raw values without touching detailText, so callers call updateValueText afterwards.
 */
package com.zaltator.app.fragments.settings.personal;

import android.annotation.SuppressLint;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.protocol.util.ImperialUtils;

public class WeightCellModel extends UITableViewCellModel {
    public String imperialUnit;
    public String metricUnit;

    private int mWeightMetric;
    private int mWeightImperial;

    private boolean isImperial;

    public WeightCellModel() {
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        accessoryType = 3;
    }

    public boolean isImperial() {
        return isImperial;
    }

    public void setImperial(boolean imperial) {
        // A call with the current value does nothing, so no conversion or text refresh happens.
        if (isImperial != imperial) {
            isImperial = imperial;

            onImperialChanged();
        }
    }

    public void onImperialChanged() {
        // 先转换复制，再更新文本
        if (isImperial) {
            // Switching to metric converts nothing; mWeightMetric keeps its previous value.
            mWeightImperial = ImperialUtils.kg_to_lb(mWeightMetric);
        }

        updateValueText();
    }

    public int getWeightMetric() {
        if (isImperial) {
            mWeightMetric = ImperialUtils.lb_to_kg(mWeightImperial);
        }
        return mWeightMetric;
    }

    public void setWeightMetric(int weightMetric) {
        this.mWeightMetric = weightMetric;
    }

    public int getWeightImperial() {
        if (!isImperial) {
            mWeightImperial = ImperialUtils.kg_to_lb(mWeightMetric);
        }

        return mWeightImperial;
    }

    public void setWeightImperial(int weightImperial) {
        this.mWeightImperial = weightImperial;
    }

    @SuppressLint("DefaultLocale")
    public void updateValueText() {
        if (isImperial) {
            detailText = String.format("%d%s", mWeightImperial, imperialUnit);
        } else {
            detailText = String.format("%d%s", mWeightMetric, metricUnit);
        }
    }
}
