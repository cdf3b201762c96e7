/*
 * Dialog that edits a FuncSwitchCellModel through a TimePeriodEditorView. The view is built when
 * the content layout loads and is filled from the model once the activity exists. On the positive
 * action, the view's enabled flag and start/end values are copied back into the model before the
 * base class finishes.
 */
package com.zaltator.app.fragments.editor;

import android.os.Bundle;

public class FuncEditorFragment extends EditorDialogFragment
{


    public FuncSwitchCellModel funcModel;

    private TimePeriodEditorView mPeriodEditorView;

    @Override
    protected void loadContentLayout() {
        super.loadContentLayout();
        mPeriodEditorView = new TimePeriodEditorView(getContext());
        // -1 and -2 mean MATCH_PARENT width and WRAP_CONTENT height.
        mContentLayout.addView(mPeriodEditorView, -1, -2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (funcModel != null) {
            mPeriodEditorView.setTitle(funcModel.titleText);
            mPeriodEditorView.setReminderEnabled(funcModel.enabled);
            mPeriodEditorView.setTimePeriod(funcModel.startHour, funcModel.endHour);
        }
    }



    @Override
    protected void onPositiveAction() {
        // funcModel must already be assigned here. The enabled flag is stored first, so the
        // detailText rebuilt by setTimePeriod uses the new flag.
        funcModel.setEnabled(mPeriodEditorView.isReminderEnabled());
        funcModel.setTimePeriod(mPeriodEditorView.getStartValue(), mPeriodEditorView.getEndValue());
        super.onPositiveAction();
    }

}
