/*
 * Two-page pager dialog that edits an HrAlarmCellModel: page 0 holds an on/off switch and a
 * heart-rate CirclePicker, and page 1 holds the vibration settings. Views are built in onCreate
 * and filled from the model in onActivityCreated. On confirm, the switch state, the rate and the
 * repacked ringSet byte are written back.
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
import androidx.appcompat.widget.SwitchCompat;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.widgets.CirclePicker;
import com.zaltator.protocol.manager.BHRingSet;
import com.shirajo.ctfit.R;

public class HrAlarmEditorFragment extends PagerEditorFragment
{

    private HrEditorView mHrEditorView;
    private VibrationEditorView mVibrationEditorView;

    public HrAlarmCellModel hrAlarmModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHrEditorView = new HrEditorView(getContext());
        // The next/previous buttons use PagerEditorFragment's listeners, which move the pager by
        // one page.
        mHrEditorView.getNextButton().setOnClickListener(mNextListener);

        mVibrationEditorView = new VibrationEditorView(getContext());
        mVibrationEditorView.getPreButton().setOnClickListener(mPreListener);

    }

    @NonNull
    @Override
    protected View viewForItem(int position) {
        if (position == 0) {
            return mHrEditorView;
        } else {
            return mVibrationEditorView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (hrAlarmModel != null) {
            mHrEditorView.setTitle(hrAlarmModel.titleText);
            // The range is configured before the rate is selected, so the stored rate is chosen
            // among the options for this alarm kind.
            mHrEditorView.setLower(hrAlarmModel.isLower);
            mHrEditorView.setAlarmEnabled(hrAlarmModel.enabled);
            mHrEditorView.setHeartRate(hrAlarmModel.heartRate);
            mVibrationEditorView.setVibrationType(BHRingSet.getRingVibrateType(hrAlarmModel.ringSet));
            mVibrationEditorView.setRepetitionCount(BHRingSet.getRingRepeatCount(hrAlarmModel.ringSet));
        }
    }


    @Override
    protected int numberOfViewsInPager() {
        return 2;
    }

    @Override
    protected void onPositiveAction() {
        // setEnabled and setHeartRate each rebuild detailText; the text from the second call
        // reflects both values.
        hrAlarmModel.setEnabled(mHrEditorView.isAlarmEnabled());
        hrAlarmModel.setHeartRate(mHrEditorView.getHeartRate());
        // Each BHRingSet setter returns an updated byte, which is assigned back before the next
        // setter runs.
        hrAlarmModel.ringSet = BHRingSet.setRingRepeatCount(hrAlarmModel.ringSet, (byte) mVibrationEditorView.getRepetitionCount());
        hrAlarmModel.ringSet = BHRingSet.setRingVibrateType(hrAlarmModel.ringSet, (byte) mVibrationEditorView.getVibrationType());
        super.onPositiveAction();
    }

    /**
     * Page 0: a title above a padded frame that holds the alarm switch in the top-start corner,
     * the centred rate picker and a next button added on demand.
     */
    private class HrEditorView extends LinearLayout implements CirclePicker.OnValueChangedListener
    {

        private TextView mTitleTextView;
        private CirclePicker mHrPicker;

        private SwitchCompat mSwitchView;
        private ImageButton mNextButton;

        FrameLayout frameLayout;

        public HrEditorView(Context context) {
            super(context);
            initialize();
        }

        private void initialize() {
            setOrientation(VERTICAL);
            loadSubviews();
        }

        private void loadSubviews() {
            int padding = Dimens.dp16(getContext());

            mTitleTextView = createDefaultTitleTextView(getContext());
            addView(mTitleTextView, -1, -2);

            frameLayout = new FrameLayout(getContext());
            // No bottom padding; the other three sides get 16dp.
            frameLayout.setPadding(padding, padding, padding, 0);
            frameLayout.setClickable(false);
            addView(frameLayout, -1, -1);

            FrameLayout.LayoutParams params;

            mSwitchView = new SwitchCompat(getContext());
            // Starts checked; onActivityCreated replaces this with the model's flag when a model
            // is set.
            mSwitchView.setChecked(true);
            mSwitchView.setClickable(true);
            params = new FrameLayout.LayoutParams(-2, -2);
            params.gravity = Gravity.START | Gravity.TOP;
            frameLayout.addView(mSwitchView, params);

            mHrPicker = new CirclePicker(getContext());
            mHrPicker.drawThumbLineEnable = false;
            mHrPicker.bottomLabel = getResources().getText(R.string.unit_bpm);
            mHrPicker.setOnValueChangedListener(this);
            params = new FrameLayout.LayoutParams(-1, -2);
            params.gravity = Gravity.CENTER;
            frameLayout.addView(mHrPicker, params);
        }

        public ImageButton getNextButton() {
            if (mNextButton == null) {
                mNextButton = nextButton(getContext(), -frameLayout.getPaddingRight());
                // Added on the first call only; later calls return the same button.
                frameLayout.addView(mNextButton);
            }
            return mNextButton;
        }

        public void setLower(boolean isLower) {
            if (isLower) {
                // Lower alarm: 60 to 100 bpm in steps of 5 with label increment 1. Upper alarm:
                // 100 to 200 bpm in steps of 5 with label increment 2.
                mHrPicker.setIntOptions(60, 100, 5);
                mHrPicker.setLabelIncrement(1);
            } else {
                mHrPicker.setIntOptions(100, 200, 5);
                mHrPicker.setLabelIncrement(2);
            }
            mHrPicker.invalidate();
        }

        public void setTitle(CharSequence aTitle) {
            mTitleTextView.setText(aTitle);
        }

        public void setAlarmEnabled(boolean enabled) {
            mSwitchView.setChecked(enabled);
        }

        public boolean isAlarmEnabled() {
            return mSwitchView.isChecked();
        }

        public int getHeartRate() {
            // Parses the picker's selected string; a non-numeric value would throw
            // NumberFormatException.
            return Integer.valueOf(mHrPicker.getSelectedValue());
        }

        public void setHeartRate(int aHeartRate) {
            mHrPicker.setSelectedValue(Integer.toString(aHeartRate));
            onValueChanged(mHrPicker);
        }

        // MARK: - Delegate CirclePicker.OnValueChangedListener
        @Override
        public void onValueChanged(CirclePicker circlePicker) {
            int value = Integer.valueOf(circlePicker.getSelectedValue());
            circlePicker.centerLabel = Integer.toString(value);
            circlePicker.invalidate();
        }
    }
}
