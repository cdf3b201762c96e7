/*
 * Holds a list of option titles and a selected row for a single-choice table row, and keeps
 * detailText equal to the title at that row. setSelectedRow refreshes the text at once while
 * setOptionsArray does not, so options should be set before the row is chosen, e.g. options
 * {"A","B"} then setSelectedRow(1) shows "B".
 */
package com.zaltator.app.fragments.settings.personal;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SingleSelectCellModel extends UITableViewCellModel {
    private String[] mOptionsArray;
    /**
     * Stays 0 until setSelectedRow is called.
     */
    private int mSelectedRow;
    public static final int typeGender = 0 ;
    public static final int typeUsedHand = (typeGender + 1);
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({typeGender,typeUsedHand})
    public @interface DistinguishType{}

    public int distinguishType;
    /**
     *
     * @param distinguishType 性别还是设置用手
     */
    public SingleSelectCellModel(@DistinguishType int distinguishType) {
        super();
        this.distinguishType = distinguishType;
        this.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        this.accessoryType = 3;
    }

    public String[] getOptionsArray() {
        return mOptionsArray;
    }

    public void setOptionsArray(String[] optionsArray) {
        mOptionsArray = optionsArray;
    }

    @Nullable
    public String titleForRow(int row) {
        // Returns null when no options are set; a row outside the array throws
        // ArrayIndexOutOfBoundsException.
        return (mOptionsArray == null) ? null : mOptionsArray[row];
    }

    public int getSelectedRow() {
        return mSelectedRow;
    }

    public void setSelectedRow(int selectedRow) {
        this.mSelectedRow = selectedRow;
        updateValueText();
    }

    public void updateValueText() {
        this.detailText = titleForRow(mSelectedRow);
    }


}
