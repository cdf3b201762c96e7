/*
 * Keeps an array of option labels and a selected index, and copies the selected label into the
 * cell's detail text.
 */
package com.zaltator.app.cells;

import android.content.Context;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

public class SelectionCellModel extends UITableViewCellModel {

    private int mSelectedValue;

    public CharSequence[] mOptions;


    public SelectionCellModel() {
        super();

        viewType = UITableViewCell.VIEW_TYPE_VALUE1;

    }



    public CharSequence[] getOptions() {
        return mOptions;
    }

    public void setOptions(CharSequence[] options) {
        mOptions = options;
    }

    public void setOptions(Context context, int resourceId) {
        mOptions = context.getResources().getTextArray(resourceId);
    }

    public int getSelectedValue() {
        return mSelectedValue;
    }

    public void setSelectedValue(int selectedValue) {
        mSelectedValue = selectedValue;
        // Options must be set first and the index must lie inside the array, or the lookup throws;
        // with options {"Off", "On"}, setSelectedValue(1) sets detailText to "On".
        updateValueText();
    }

    public void updateValueText() {
        detailText = mOptions[mSelectedValue];
    }
}
