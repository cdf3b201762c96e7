/*
 * Cell model for a heart-rate alarm. Both setters store their value and rebuild detailText as the
 * rate followed directly by heartUnit (120 and "bpm" give "120bpm"), or as disableText when the
 * alarm is off. ringSet and isLower are not used here; the editor uses them for the vibration page
 * and the picker range.
 */
package com.zaltator.app.fragments.editor;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

public class HrAlarmCellModel extends UITableViewCellModel
{

    public byte ringSet;
    public String disableText;
    public int heartRate;
    public String heartUnit;
    public boolean enabled, hasRingSet;
    public boolean isLower = false;

    public HrAlarmCellModel() {
        this.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
    }

    public void setEnabled(boolean aEnable) {
        this.enabled = aEnable;
        this.updateValueText();
    }

    public void setHeartRate(int aHeartRate) {
        this.heartRate = aHeartRate;
        this.updateValueText();
    }

    public void updateValueText() {
        if (enabled) {
            this.detailText = String.format("%d%s", this.heartRate, heartUnit);
        } else {
            this.detailText = disableText;
        }
    }

}
