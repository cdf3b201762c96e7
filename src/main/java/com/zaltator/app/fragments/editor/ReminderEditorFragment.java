/*
 * Two-page editor for a ReminderCellModel: the first page edits the on/off switch and hour range,
 * and the second edits vibration type and repetition count. Values are copied from the model into
 * the pages when the activity is created, and written back only on the positive action.
 */
package com.zaltator.app.fragments.editor;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.protocol.manager.BHRingSet;

public class ReminderEditorFragment extends PagerEditorFragment {
    private TimePeriodEditorView mTimePeriodEditorView;
    private VibrationEditorView mVibrationEditorView;

    public ReminderCellModel reminderModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wiring the inherited listeners lets page 0 move forward and page 1 move back.
        mTimePeriodEditorView = new TimePeriodEditorView(getContext());
        mTimePeriodEditorView.getNextButton().setOnClickListener(mNextListener);

        mVibrationEditorView = new VibrationEditorView(getContext());
        mVibrationEditorView.getPreButton().setOnClickListener(mPreListener);
    }

    @Override
    protected int numberOfViewsInPager() {
        return 2;
    }

    @Override
    @NonNull protected View viewForItem(int index) {
        if (index == 0) return mTimePeriodEditorView;
        else return mVibrationEditorView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (reminderModel != null) {
            mTimePeriodEditorView.setTitle(reminderModel.titleText);
            mTimePeriodEditorView.setReminderEnabled(reminderModel.enabled);
            mTimePeriodEditorView.setTimePeriod(reminderModel.startHour, reminderModel.endHour);
            // ringSet packs both vibration settings into one byte, and BHRingSet reads each part
            // out of it.
            mVibrationEditorView.setVibrationType(BHRingSet.getRingVibrateType(reminderModel.ringSet));
            mVibrationEditorView.setRepetitionCount(BHRingSet.getRingRepeatCount(reminderModel.ringSet));
        }
    }

    @Override
    protected void onPositiveAction() {
        // reminderModel must be set before this runs, since it is used here without a null check.
        // setTimePeriod always rebuilds the text, so the final text reflects both the switch and
        // the hours.
        reminderModel.setEnabled(mTimePeriodEditorView.isReminderEnabled());
        reminderModel.setTimePeriod(mTimePeriodEditorView.getStartValue(), mTimePeriodEditorView.getEndValue());
        // Each call returns a new byte with one field replaced, and that byte feeds the next call
        // so both settings survive.
        reminderModel.ringSet = BHRingSet.setRingRepeatCount(reminderModel.ringSet, (byte) mVibrationEditorView.getRepetitionCount());
        reminderModel.ringSet = BHRingSet.setRingVibrateType(reminderModel.ringSet, (byte) mVibrationEditorView.getVibrationType());
        super.onPositiveAction();
    }
}
