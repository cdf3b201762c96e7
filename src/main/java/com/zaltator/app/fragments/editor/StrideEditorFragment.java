/*
 * Dialog that edits a stride with two nested circular pickers: the outer one steps by tens and the
 * inner one by units, and their sum is the stride. The inner picker's center label shows the sum
 * and is refreshed on every change of either picker. Confirming stores the sum in the
 * StrideCellModel as its metric value.
 */
package com.zaltator.app.fragments.editor;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.utils.NumberUtils;
import com.zaltator.app.widgets.CirclePicker;
import com.shirajo.ctfit.R;

public class StrideEditorFragment extends EditorDialogFragment implements CirclePicker.OnValueChangedListener{
    private CirclePicker mOutCirclePicker;
    private CirclePicker mInnerCirclePicker;
    
    public StrideCellModel strideCellModel;

    @Override
    protected void loadContentLayout() {
        // Placeholder title, replaced by the model's title in onActivityCreated when a model is
        // set.
        getTitleTextView().setText("Stride Editor");
        int padding = Dimens.dp16(requireContext());
        FrameLayout frameLayout = new FrameLayout(requireContext());
        frameLayout.setForegroundGravity(Gravity.CENTER);
        frameLayout.setPadding(padding, padding, padding, 0);
        mContentLayout.addView(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mOutCirclePicker = new CirclePicker(requireContext());
        // Outer options run from 30 to 130 in steps of 10, and inner ones from 0 to 9, so sums
        // range from 30 to 139.
        mOutCirclePicker.setIntOptions(30, 130,10);
        mOutCirclePicker.drawThumbLineEnable = false;
        mOutCirclePicker.setOnValueChangedListener(this);
        frameLayout.addView(mOutCirclePicker, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mInnerCirclePicker = new CirclePicker(requireContext());
        mInnerCirclePicker.setIntOptions(0, 9,1);
        mInnerCirclePicker.drawThumbLineEnable = false;
        mInnerCirclePicker.setCircleBackgroundColor(0xFFF4F6FB);
        mInnerCirclePicker.bottomLabel = getText(R.string.unit_cm);
        mInnerCirclePicker.setOnValueChangedListener(this);
        int dimens = Dimens.dp2px(requireContext(), 160);
        FrameLayout.LayoutParams chainLP = new FrameLayout.LayoutParams(dimens, dimens);
        chainLP.gravity = Gravity.CENTER;
        frameLayout.addView(mInnerCirclePicker, chainLP);
    }

    private int selectedStride(){
        // Outer 70 with inner 5 gives 75; this sum is the only place the two pickers are combined.
        return Integer.valueOf(mOutCirclePicker.getSelectedValue()) + Integer.valueOf(mInnerCirclePicker.getSelectedValue());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (strideCellModel != null) {
            getTitleTextView().setText(strideCellModel.titleText);

            // The stored value is split into one string per picker to preselect both.
            String[] numbers = NumberUtils.splitNumberByUnit(strideCellModel.strideMetric, 10);
            mOutCirclePicker.setSelectedValue(numbers[0]);
            mInnerCirclePicker.setSelectedValue(numbers[1]);
            //update centralView
            onValueChanged(mOutCirclePicker);
        }
    }

    @Override
    public void onValueChanged(CirclePicker circlePicker) {
        int stride = selectedStride();
        // centerLabel is a plain field, so invalidate requests the redraw.
        mInnerCirclePicker.centerLabel = Integer.toString(stride);
        mInnerCirclePicker.invalidate();
    }

    @Override
    protected void onPositiveAction() {
        if (strideCellModel != null) {
            // setStrideMetric refreshes the row text only when the value differs from the stored
            // one.
            strideCellModel.setStrideMetric(selectedStride());
        }

        super.onPositiveAction();
    }
}
