/*
 * Dialog that edits an alarm or a schedule through AlarmEditorView. The caller sets
 * alarmEditorModel and the section before showing it. The view is filled from the model once the
 * activity exists, and on confirm the widget values are written into the model before the base
 * action runs.
 */
package com.zaltator.app.fragments.editor;

import android.os.Bundle;

import com.shirajo.ctfit.R;

/**
 * 闹钟或日程的编辑对话框。
 */
public class AlarmEditorFragment extends EditorDialogFragment {
    public AlarmEditorView.AlarmEditorModel alarmEditorModel;

    private boolean mIsAlarmSection;
    private AlarmEditorView mAlarmEditorView;

    /** 编辑的是第几行，以及是闹钟还是日程 */
    public void setRowAndSect(int row, boolean isAlarmSection) {
        mIsAlarmSection = isAlarmSection;
    }

    @Override
    protected void loadContentLayout() {
        getTitleTextView().setText(mIsAlarmSection ? R.string.settings_alarms_title : R.string.settings_alarms_title_schedules);
        mAlarmEditorView = new AlarmEditorView(getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        mContentLayout.addView(mAlarmEditorView, -1, -2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (alarmEditorModel != null) {
            mAlarmEditorView.setModel(alarmEditorModel);
        }
    }

    @Override
    protected void onPositiveAction() {
        // Values are applied before super, so whatever the base positive action triggers sees the
        // edited model.
        mAlarmEditorView.applyTo(alarmEditorModel);
        super.onPositiveAction();
    }
}
