/*
 * Holds one length for a table row both in centimetres and in feet plus inches, with a flag
 * choosing which pair is shown and edited. setImperial calls onImperialChanged only on a real
 * change, which converts centimetres into feet and inches when switching to imperial and then
 * rebuilds detailText. getLengthMetric recomputes centimetres from feet and inches while imperial
 * is on. The unit strings need to be set before updateValueText runs, otherwise String.format
 * writes them as null.
 */
package com.zaltator.app.fragments.settings.personal;

import android.annotation.SuppressLint;

import androidx.annotation.IntDef;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.protocol.util.ImperialUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LengthCellModel extends UITableViewCellModel {
    public int mLengthMetric;//公制的长度数据 cm
    private String mMetricUnit;//公制的单位
    public int mLengthFoot;//英制的长度数据 ft
    private String mFootUnit;//英制的单位
    public int mLengthInch;//英制的长度数据 in
    private String mInchUnit;//英制的单位
    private boolean isImperial;//是否是英制单位

    public static final int LengthTypeHeight= 0;
    public static final int LengthTypeWalkStride = 1;
    public static final int LengthTypeRunStride = 2;
    /**
     * Source-only retention: the annotation only lets lint check lengthType arguments against
     * these three constants and leaves nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LengthTypeHeight,LengthTypeWalkStride,LengthTypeRunStride})
    public @interface LengthType{}

    public int lengthType ;

    public LengthCellModel(@LengthType int lengthType) {
        this.lengthType = lengthType;
        this.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        this.accessoryType = 3;
    }

    @SuppressLint("DefaultLocale")
    public void updateValueText() {
        if(this.isImperial){
            // Imperial text joins both numbers with their units, e.g. 5, "ft", 9, "in" gives
            // "5ft9in"; metric gives e.g. "175cm".
            this.detailText = String.format("%d%s%d%s",this.mLengthFoot,this.mFootUnit,this.mLengthInch,this.mInchUnit);
        }else{
            this.detailText = String.format("%d%s",this.mLengthMetric,this.mMetricUnit);
        }
    }

    public void onImperialChanged() {//切换公制和英制
        // Only the switch to imperial converts; on the switch to metric the text is rebuilt from
        // the current mLengthMetric.
        if(this.isImperial){
            int[] footInch = ImperialUtils.centimeter_to_FootAndInch(this.mLengthMetric);
            this.mLengthFoot = footInch[0];
            this.mLengthInch = footInch[1];
        }
        updateValueText();
    }

    public boolean isImperial() {
        return isImperial;
    }

    public void setImperial(boolean imperial) {
        // Setting the same value again does nothing, so no conversion or text refresh happens.
        if (isImperial != imperial) {
            isImperial = imperial;
           onImperialChanged();

        }
    }

    public int getLengthMetric() {
        // In imperial mode feet and inches are the edited values, so centimetres are recomputed
        // and cached in mLengthMetric before returning.
        if(this.isImperial){
            this.mLengthMetric = ImperialUtils.foot_inch_to_centimeter(this.mLengthFoot,this.mLengthInch );
        }
        return mLengthMetric;
    }

    public void setLengthMetric(int lengthMetric) {
        this.mLengthMetric = lengthMetric;
    }

    public int getLengthFoot() {
        return mLengthFoot;
    }

    public void setLengthFoot(int lengthFoot) {
        this.mLengthFoot = lengthFoot;
    }

    public int getLengthInch() {
        return mLengthInch;
    }

    public void setLengthInch(int lengthInch) {
        this.mLengthInch = lengthInch;
    }

    public String getMetricUnit() {
        return mMetricUnit;
    }

    public void setMetricUnit(String metricUnit) {
        this.mMetricUnit = metricUnit;
    }

    public String getFootUnit() {
        return mFootUnit;
    }

    public void setFootUnit(String footUnit) {
        this.mFootUnit = footUnit;
    }

    public String getInchUnit() {
        return mInchUnit;
    }

    public void setInchUnit(String inchUnit) {
        this.mInchUnit = inchUnit;
    }
}
