/*
 * Dialog for choosing a sleep window on a circular hour slider with two thumbs. Every slider move
 * is checked: the span from start to end, wrapping past midnight, must stay between HOURS_MIN and
 * HOURS_MAX hours. Otherwise the moved thumb is set back to the last accepted hour and a throttled
 * toast is shown. Accepted hours live in mLastStartHour and mLastEndHour, which the positive
 * action copies into the cell model before refreshing its detail text.
 */
package com.zaltator.app.fragments.editor;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.widgets.CircleSlider;
import com.shirajo.ctfit.R;

public class SleepPeriodEditorFragment extends EditorDialogFragment implements CircleSlider.OnValueChangedListener{
    private static final int HOURS_MIN = 8;
    private static final int HOURS_MAX = 16;

    private TextView mTitleTV;
    private CircleSlider mPeriodSlider;
    private TextView mPeriodTV;
    /**
     * Time of the last range toast in milliseconds, so at most one such message appears per two
     * seconds.
     */
    private long mLastToastStamp = 0;
    /**
     * Last accepted start and end hours, used both as the rollback target for rejected moves and
     * as the values saved on confirm.
     */
    private int mLastStartHour;
    private int mLastEndHour;

    public SleepPeriodCellModel sleepPeriodCellModel;

    @Override
    protected void loadContentLayout() {
        mTitleTV = createDefaultTitleTextView(getContext());
        mContentLayout.addView(mTitleTV);
        FrameLayout frameLayout = new FrameLayout(getContext());
        int padding = Dimens.dp16(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.topMargin = padding;
        layoutParams.rightMargin = padding;
        layoutParams.leftMargin = padding;
        mContentLayout.addView(frameLayout, layoutParams);

        mPeriodSlider = new CircleSlider(getContext());
        mPeriodSlider.setStyle(1);
        // Defaults before a model is loaded: 20 to 12 wraps to a 16-hour span, the largest
        // allowed.
        mPeriodSlider.setSelectedValue(20);
        mPeriodSlider.setEndSelectedValue(12);
        mPeriodSlider.setGradientEnable(true);
        mPeriodSlider.setOnValueChangedListener(this);
        frameLayout.addView(mPeriodSlider, MATCH_PARENT, WRAP_CONTENT);

        mPeriodTV = new TextView(getContext());
        mPeriodTV.setTextSize(13f);
        FrameLayout.LayoutParams labelLP = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        labelLP.gravity = Gravity.CENTER;
        frameLayout.addView(mPeriodTV, labelLP);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (sleepPeriodCellModel != null) {
            // Seeding the last accepted hours from the model means an untouched dialog saves the
            // model's own hours.
            mLastStartHour = sleepPeriodCellModel.startHour;
            mLastEndHour = sleepPeriodCellModel.endHour;
            mTitleTV.setText(sleepPeriodCellModel.getTitleText());
            mPeriodSlider.setSelectedValue(mLastStartHour);
            mPeriodSlider.setEndSelectedValue(mLastEndHour);
            updatePeriodText();
        }
    }

    @Override
    protected void onPositiveAction() {
        sleepPeriodCellModel.startHour = mLastStartHour;
        sleepPeriodCellModel.endHour = mLastEndHour;
        sleepPeriodCellModel.updateDetailText();
        super.onPositiveAction();
    }

    @Override
    public void onValueChanged(CircleSlider slider, int movedThumb) {
        int startHour = slider.getSelectedValue();
        int endHour = slider.getEndSelectedValue();
        int hours = endHour - startHour;
        // Start 22 and end 6 give -16, plus 24 is 8, which equals HOURS_MIN and is accepted.
        if (hours < 0) hours += 24;
        // Out-of-range periods snap the moved thumb back to the last valid value
        if (hours < HOURS_MIN) {
            // 0 restores the start value and 1 the end value; any other thumb index restores
            // nothing.
            if (movedThumb == 0) {
                slider.setSelectedValue(mLastStartHour);
            } else if (movedThumb == 1){
                slider.setEndSelectedValue(mLastEndHour);
            }
            // Dragging can produce many rejected changes in a row, and the two-second gap keeps
            // them to one toast.
            if (System.currentTimeMillis() - mLastToastStamp > 2000) {
                mLastToastStamp = System.currentTimeMillis();
                ToastUtils.toast(getContext(), getString(R.string.settings_smp_msg_less, HOURS_MIN));
            }
        } else if (hours > HOURS_MAX) {
            if (movedThumb == 0) {
                slider.setSelectedValue(mLastStartHour);
            } else if (movedThumb == 1){
                slider.setEndSelectedValue(mLastEndHour);
            }
            if (System.currentTimeMillis() - mLastToastStamp > 2000) {
                mLastToastStamp = System.currentTimeMillis();
                ToastUtils.toast(getContext(), getString(R.string.settings_smp_msg_exceed, HOURS_MAX));
            }
        } else {
            // Only an in-range span updates the saved hours and the label.
            mLastStartHour = startHour;
            mLastEndHour = endHour;
            updatePeriodText();
        }
    }

    private void updatePeriodText() {
        int startHour = mPeriodSlider.getSelectedValue();
        int endHour = mPeriodSlider.getEndSelectedValue();

        // An end hour equal to or before the start uses the second format, which covers windows
        // crossing midnight.
        if (endHour > startHour) {
            String period = getString(R.string.settings_smp_format1, startHour, endHour);
            mPeriodTV.setText(period);
        } else {
            String period = getString(R.string.settings_smp_format2, startHour, endHour);
            mPeriodTV.setText(period);
        }
    }
}
