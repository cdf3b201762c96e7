/*
 * Holds a stride both as a metric number and as feet plus inches, and detailText shows whichever
 * system isImperial selects. Switching into imperial mode derives feet and inches from the metric
 * value. Reading the metric value in imperial mode recomputes it from them.
 */
package com.zaltator.app.fragments.editor;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.protocol.util.ImperialUtils;

public class StrideCellModel extends UITableViewCellModel {
    public int strideMetric;
    public int strideFoot;
    public int strideInch;

    public String metricUnit;
    public String footUnit;
    public String inchUnit;

    public boolean isImperial;

    public StrideCellModel() {
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
    }

    public void setImperial(boolean imperial) {
        if (isImperial != imperial) {
            isImperial = imperial;
            onImperialChanged();
        }
    }

    public void onImperialChanged() {
        if (isImperial) {
            // Only the switch into imperial converts; switching back keeps the stored metric value
            // as it was.
            int[] ar = ImperialUtils.centimeter_to_FootAndInch(strideMetric);
            this.strideFoot = ar[0];
            this.strideInch = ar[1];
        }
        updateValueText();
    }

    public void setStrideMetric(int strideMetric) {
        if (this.strideMetric != strideMetric) {
            this.strideMetric = strideMetric;
            updateValueText();
        }
    }

    public int getStrideMetric() {
        if (isImperial) {
            // The getter writes the converted value back into strideMetric, so a read in imperial
            // mode also overwrites the field.
            strideMetric = ImperialUtils.foot_inch_to_centimeter(strideFoot, strideInch);
        }
        return strideMetric;
    }

    public void setStrideFoot(int strideFoot) {
        if (this.strideFoot != strideFoot) {
            this.strideFoot = strideFoot;
            updateValueText();
        }
    }

    public void setStrideInch(int strideInch) {
        if (this.strideInch != strideInch) {
            this.strideInch = strideInch;
            updateValueText();
        }
    }

    public void updateValueText() {
        if (isImperial) {
            // With units ft and in, 5 and 7 render as 5ft7in.
            detailText = String.format("%d%s%d%s", strideFoot, footUnit, strideInch, inchUnit);
        } else {
            detailText = String.format("%d%s", strideMetric, metricUnit);
        }
    }
}
