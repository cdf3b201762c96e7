/*
 * Backs a multi-column picker row. optionsArray holds each column's option strings, and
 * selectedRows holds the chosen index for each column. The cell reports picks through
 * didSelectedRowInComponent. getDetailText turns the selection into the row's detail text: a
 * creator supplied by the caller, a sum of the selected numbers, or the titles joined together,
 * plus an optional suffix. selectedRows is created on first use from optionsArray's length.
 */
package com.zaltator.app.cells;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.shirajo.ctfit.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PickerCellModel extends UITableViewCellModel
{
    @IntDef({
            DetailModeIntSum,
            DetailModeFloatSum,
            DetailModeAppend
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DetailMode {}
    /**
     * Modes for getDetailText: add the selections as ints, add them as floats, or join their
     * titles.
     */
    public static final int DetailModeIntSum    = 0;
    public static final int DetailModeFloatSum  = 1;
    public static final int DetailModeAppend    = 2;

    public PickerCellModel()
    {
        // The view type is an id resource shared with PickerTableViewCell.VIEW_TYPE, and append
        // mode is the default.
        viewType = R.id.cell_viewType_picker;
        selectionStyle = 0;
        detailMode = DetailModeAppend;
    }

    @DetailMode
    public int        detailMode;

    public String[][]   optionsArray;

    public int[]        selectedRows;

    public String detailSuffix;

    public interface DetailValueCreator {
        String createDetailValue(PickerCellModel model);
    }

    public DetailValueCreator detailValueCreator;

    /**
     * Matches values column by column: selectedValues[i] is looked up in optionsArray[i], and the
     * index of the first equal option is stored. A value with no match leaves that column's row
     * unchanged. For example, columns {"1","2"} and {"0","5"} with values {"2","5"} give rows
     * {1,1}.
     */
    public void setSelectedValues(@NonNull String[] selectedValues)
    {
        ensureSelectedRows();
        if (selectedRows == null) {
            return;
        }
        for (int i = 0, count = optionsArray.length; i < count; i++) {
            for (int j = 0, jCount = optionsArray[i].length; j < jCount; j++) {
                if (selectedValues[i].equals(optionsArray[i][j])) {
                    selectedRows[i] = j;
                    break;
                }
            }
        }
    }

    /**
     * Allocates zeros, one per column, so a new selection starts at each column's first option;
     * with no options, selectedRows stays null.
     */
    public void ensureSelectedRows()
    {
        if (selectedRows == null) {
            if (optionsArray != null) {
                selectedRows = new int[optionsArray.length];
            }
        }
    }

    /**
     * Records one column's new row; the picker cell calls this as the user picks.
     */
    public void didSelectedRowInComponent(int row, int component)
    {
        ensureSelectedRows();
        if (selectedRows != null) {
            selectedRows[component] = row;
        }
    }

    public String getTitle(int row, int component)
    {
        return optionsArray[component][row];
    }

    public String[] getSelectedTitles()
    {
        String[] selectedTitles = new String[selectedRows.length];
        for (int i = 0; i < selectedRows.length; i++) {
            selectedTitles[i] = getTitle(selectedRows[i], i);
        }
        return selectedTitles;
    }

    /**
     * Parses each selected title as an int, so "170" and "5" sum to 175; a title that is not a
     * number makes Integer.valueOf throw NumberFormatException.
     */
    public int getSelectedIntSum()
    {
        int sum = 0;
        for (int i = 0, count = selectedRows.length; i < count; i++) {
            sum += Integer.valueOf(getTitle(selectedRows[i], i));
        }
        return sum;
    }

    /**
     * Float version of the sum, so "1" and "0.5" give 1.5, which is appended as "1.5".
     */
    public float getSelectedFloatSum()
    {
        float sum = 0.0f;
        for (int i = 0, count = selectedRows.length; i < count; i++) {
            sum += Float.valueOf(getTitle(selectedRows[i], i));
        }
        return sum;
    }

    @Override
    public CharSequence getDetailText()
    {
        // A creator takes precedence over every mode and over the suffix.
        if (detailValueCreator != null) {
            return detailValueCreator.createDetailValue(this);
        }
        // Before any selection exists, the base class's detail text is used.
        if (selectedRows == null) {
            return super.getDetailText();
        }
        StringBuilder sb = new StringBuilder();
        switch (detailMode) {
            case DetailModeIntSum: {
                sb.append(getSelectedIntSum());
            } break;
            case DetailModeFloatSum: {
                sb.append(getSelectedFloatSum());
            } break;
            case DetailModeAppend: {
                String title = null;
                // Titles are joined with no separator, so "1" and "75" give "175".
                for (int i = 0, count = selectedRows.length; i < count; i++) {
                    title = getTitle(selectedRows[i], i);
                    sb.append(title);
                }
            } break;
        }
        // The suffix follows any mode, so an IntSum of 175 with suffix " cm" gives "175 cm".
        if (!TextUtils.isEmpty(detailSuffix)) {
            sb.append(detailSuffix);
        }
        return sb.toString();
    }
}
