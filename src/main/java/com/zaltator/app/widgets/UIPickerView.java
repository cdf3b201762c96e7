/*
 * Lays out a horizontal row of NumberPicker columns, one per inner array of option strings, and
 * reports selection changes to a delegate. setupOptionsArray builds the pickers, each with range 0
 * to its option count minus one and its column index as id and tag, then layoutSubViews adds them
 * to this LinearLayout. The selection methods and getSelectedRowOfComponent index into the same
 * picker array, so setupOptionsArray must first have run with a non-empty array. onValueChange
 * maps a picker back to its column through its id before calling the delegate.
 */
package com.zaltator.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

public class UIPickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {
    private static final String TAG = "UIPickerView";
    /**
     * Column count; it keeps its previous value, 0 at first, when an empty array is supplied.
     */
    private int numOfNumPicker;
    /**
     * Holds the caller's array by reference; setSelectedValues matches strings against it.
     */
    private CharSequence[][] mOptionsArray;
    /**
     * Left and right margin in pixels around each picker.
     */
    private int marginLR = 20;
    private NumberPicker[] numberPickers;

    private DWPickerViewDelegate delegate;


    public interface DWPickerViewDelegate {
        /**
         * row is the picker's new value, an index into that column's strings; component is the
         * column index.
         */
        void didSelectedRowInComponent(int row, int component);
    }

    public void setDelegate(DWPickerViewDelegate delegate1) {
        delegate = delegate1;
    }

    public UIPickerView(Context context) {
        super(context);
        init();
    }

    public UIPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UIPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private NumberPicker createNumberPickerWithTag(int tag) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); //设置键盘是否跟随pickerView改变
        // The picker is left out of state saving and restoring dispatched by its parent.
        picker.setSaveFromParentEnabled(false);
        picker.setSaveEnabled(true);
        picker.setTag(tag);
        return picker;
    }

    private LayoutParams createLiLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private void init() {
        // Only in the layout editor, two sample columns of five rows fill the preview.
        if (isInEditMode()) {
            String[][] array = new String[][]{
                    new String[]{"0", "1", "2", "3", "4"},
                    new String[]{"0", "1", "2", "3", "4"}
            };
            setupOptionsArray(array);
        }
    }

    public void setupOptionsArray(String[][] array) {
        if (array == null) {
            Log.w(TAG, "the options array is null");
            return;
        }
        // Passing the same array instance again does nothing; a different array with equal
        // contents still rebuilds every picker.
        if (mOptionsArray != null && mOptionsArray == array) {
            return;
        }
        mOptionsArray = null;
        mOptionsArray = array;
        int numberOfPickers = mOptionsArray.length;
        // An empty outer array is stored but returns before the pickers are touched, so the old
        // columns stay on screen.
        if (numberOfPickers == 0) {
            return;
        }
        numOfNumPicker = numberOfPickers;
        numberPickers = null;
        numberPickers = new NumberPicker[numOfNumPicker];
        for (int i = 0; i < numOfNumPicker; i++) {
            numberPickers[i] = createNumberPickerWithTag(i);
            numberPickers[i].setOnValueChangedListener(this);

            // Each column's range is 0 to length - 1, so a value indexes its strings; {"0".."4"}
            // gives 0 to 4.
            numberPickers[i].setDisplayedValues(array[i]);
            /*
              Min Value
             */
            numberPickers[i].setMinValue(0);
            /*
              Max Value
             */
            numberPickers[i].setMaxValue(array[i].length - 1); //下标0 开始的
            // The id doubles as the column number that onValueChange reads back.
            numberPickers[i].setId(i);
        }
        layoutSubViews();
    }

    private void layoutSubViews() {
        // The weight sum equals the column count, but the pickers use WRAP_CONTENT with no weight,
        // so they sit centered as a group.
        setWeightSum(numOfNumPicker);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Old pickers are removed first so that a rebuild does not append duplicates.
        removeAllViews();

        for (int i = 0; i < numOfNumPicker; i++) {
            LayoutParams layoutParams = createLiLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.leftMargin = layoutParams.rightMargin = marginLR;
            addView(numberPickers[i], layoutParams);
        }

    }

    public void setSelectedRows(@NonNull int[] array) {
        // An array whose length differs from the column count is ignored; each entry is a row
        // index for its column, such as {2, 4}.
        if (array.length != numberPickers.length) {
            return;
        }
        for (int i = 0; i < array.length; i++) {
            numberPickers[i].setValue(array[i]);
        }
    }

    public void setSelectedValues(String[] stringArray) {
        if (stringArray == null) {
            return;
        }
        // For each column, finds the first option equal to the given string; an unmatched string
        // leaves that column unchanged, so {"3", "9"} on the sample columns selects row 3 in
        // column 0 only.
        for (int selectedRow = 0; selectedRow < numOfNumPicker; selectedRow++) {

            String rowStr = stringArray[selectedRow];
            int numOfRowInComponent = mOptionsArray[selectedRow].length;
            int rowCount = -1;
            for (int index = 0; index < numOfRowInComponent; index++) {
                if (rowStr.equals(mOptionsArray[selectedRow][index])) {
                    rowCount = index;
                    break;
                }
            }
            if (rowCount != -1) {
                numberPickers[selectedRow].setValue(rowCount);
            }
        }
    }

    public int getSelectedRowOfComponent(int componentRow) {
        // Returns the row index, not the displayed string.
        return numberPickers[componentRow].getValue();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Reads the id rather than the tag; both hold the column index.
        int tag = (int) picker.getId();
        if (delegate != null) {
            delegate.didSelectedRowInComponent(newVal, tag);
        }
    }


    /**
     * Does nothing before the pickers exist.
     */
    public void setPickerEnabled(boolean enable) {

        if (numberPickers != null) {
            for (NumberPicker picker : numberPickers) {
                picker.setEnabled(enable);
            }
        }
    }
}
