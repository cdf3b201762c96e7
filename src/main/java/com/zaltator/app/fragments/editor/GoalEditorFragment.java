/*
 * Two-page pager dialog that edits a GoalCellModel: page 0 is a CirclePicker for the goal, and
 * page 1 is a VibrationEditorView for the ring setting. Both views are created in onCreate, so
 * they exist before the pager asks for them and before onActivityCreated fills them from the
 * model. On the positive action, the goal value and the two ring fields are written back into the
 * model.
 */
package com.zaltator.app.fragments.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.widgets.CirclePicker;
import com.zaltator.protocol.manager.BHRingSet;
import com.shirajo.ctfit.R;

public class GoalEditorFragment extends PagerEditorFragment
{

    public GoalCellModel goalModel;

    private GoalEditorView mGoalEditorView;
    private VibrationEditorView mVibrationEditorView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoalEditorView = new GoalEditorView(getContext());
        // The next/previous buttons use PagerEditorFragment's listeners, which move the pager by
        // one page.
        mGoalEditorView.getNextButton().setOnClickListener(mNextListener);

        mVibrationEditorView = new VibrationEditorView(getContext());
        mVibrationEditorView.getPreButton().setOnClickListener(mPreListener);
    }

    @NonNull
    @Override
    protected View viewForItem(int position) {
        // Any position other than 0 gets the vibration page; numberOfViewsInPager limits the pager
        // to two pages.
        if (position == 0) {
            return mGoalEditorView;
        } else {
            return mVibrationEditorView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (goalModel != null) {
            // The goal type must be set before setGoal, because it configures the picker options
            // and mGoalType, and setGoal uses mGoalType to decide whether to divide by 1000.
            mGoalEditorView.setGoalType(goalModel.goalType);
            mGoalEditorView.setTitle(goalModel.titleText);
            mGoalEditorView.setGoal(goalModel.goalValue);
            mVibrationEditorView.setVibrationType(BHRingSet.getRingVibrateType(goalModel.goalRingSet));
            mVibrationEditorView.setRepetitionCount(BHRingSet.getRingRepeatCount(goalModel.goalRingSet));
        }
    }



    @Override
    protected int numberOfViewsInPager() {
        return 2;
    }

    @Override
    protected void onPositiveAction() {
        goalModel.setGoalValue(mGoalEditorView.getGoal());
        // Each BHRingSet setter takes the current byte and returns a new one, so the results are
        // assigned back one after the other. The casts narrow the view's ints to byte.
        goalModel.goalRingSet = BHRingSet.setRingRepeatCount(goalModel.goalRingSet, (byte) mVibrationEditorView.getRepetitionCount());
        goalModel.goalRingSet = BHRingSet.setRingVibrateType(goalModel.goalRingSet, (byte) mVibrationEditorView.getVibrationType());
        super.onPositiveAction();
    }

    /**
     * Page 0: a title above a frame that stacks the goal picker and a next button added on demand.
     * The view listens to its own picker to keep the centre label current.
     */
    private class GoalEditorView extends LinearLayout implements CirclePicker.OnValueChangedListener
    {

        private @GoalCellModel.GoalType
        int mGoalType;
        private TextView mTitleTextView;
        private CirclePicker mGoalPicker;
        private ImageButton mNextButton;
        private FrameLayout mFrameLayout;

        public GoalEditorView(Context context) {
            super(context);
            initialize();
        }

        private void initialize() {
            setOrientation(LinearLayout.VERTICAL);
            loadSubviews();
        }

        private void loadSubviews() {
            mTitleTextView = createDefaultTitleTextView(getContext());
            addView(mTitleTextView, -1, -2);

            mFrameLayout = new FrameLayout(getContext());
            // The frame takes all remaining space, and the picker and next button are layered
            // inside it.
            addView(mFrameLayout, -1, -1);

            mGoalPicker = new CirclePicker(getContext());
            mGoalPicker.setOnValueChangedListener(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            params.topMargin = Dimens.dp16(getContext());
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mFrameLayout.addView(mGoalPicker, params);
        }

        public ImageButton getNextButton() {
            if (mNextButton == null) {
                // Created and added on the first call only; later calls return the same button, so
                // the listener set in onCreate stays on the button that is shown.
                mNextButton = nextButton(getContext(), 0);
                mFrameLayout.addView(mNextButton);
            }

            return mNextButton;
        }

        public void setGoalType(@GoalCellModel.GoalType int aGoalType) {
            mGoalType = aGoalType;
            switch (aGoalType) {
                case GoalCellModel.GoalType.STEP:
                    // The step picker works in thousands: options run from 3 to 30 in steps of 1,
                    // and topLabel reads "x1000", so a picker value of 10 means 10000 steps.
                    // Calories run from 300 to 1700 in steps of 100.
                    mGoalPicker.setIntOptions(3, 30, 1);
                    mGoalPicker.setLabelIncrement(2);
                    mGoalPicker.drawThumbLineEnable = false;
                    mGoalPicker.topLabel = "x1000";
                    mGoalPicker.bottomLabel = getResources().getText(R.string.unit_steps);
                    break;
                case GoalCellModel.GoalType.CALORIE:
                    mGoalPicker.setIntOptions(300, 1700, 100);
                    mGoalPicker.setLabelIncrement(1);
                    mGoalPicker.drawThumbLineEnable = false;
                    mGoalPicker.bottomLabel = getResources().getText(R.string.unit_calorie);
                    break;
                case GoalCellModel.GoalType.DISTANCE:

                    break;
            }
        }

        public void setTitle(CharSequence aTitle) {
            mTitleTextView.setText(aTitle);
        }

        public int getGoal() {
            if (mGoalType == GoalCellModel.GoalType.STEP) {
                // A picker value of "8" gives 8000.
                return Integer.valueOf(mGoalPicker.getSelectedValue()) * 1000;
            } else {
                return Integer.valueOf(mGoalPicker.getSelectedValue());
            }
        }

        public void setGoal(int aGoalValue) {
            if (mGoalType == GoalCellModel.GoalType.STEP) {
                // Integer division drops anything below a thousand: 8500 selects "8", which
                // getGoal later returns as 8000.
                mGoalPicker.setSelectedValue(Integer.toString(aGoalValue / 1000));
            } else {
                mGoalPicker.setSelectedValue(Integer.toString(aGoalValue));
            }
            // Updates the centre label for the value just selected.
            onValueChanged(mGoalPicker);
        }

        // MARK: - Delegate CirclePicker.OnValueChangedListener
        @Override
        public void onValueChanged(CirclePicker circlePicker) {
            // Integer.valueOf throws NumberFormatException if the selected value is not numeric;
            // every option set in this class is an integer.
            int value = Integer.valueOf(circlePicker.getSelectedValue());
            if (mGoalType == GoalCellModel.GoalType.STEP) {
                circlePicker.centerLabel = Integer.toString(value * 1000);
            } else {
                circlePicker.centerLabel = Integer.toString(value);
            }
            // centerLabel is a plain field, so the picker has to be redrawn for the new label to
            // appear.
            circlePicker.invalidate();
        }
    }
}
