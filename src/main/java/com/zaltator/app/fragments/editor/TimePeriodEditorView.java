/*
 * Page view for editing a reminder's on/off state and hour range. A title sits above a frame that
 * holds a switch in its top-start corner and a centered circular slider with start and end values.
 * The switch and slider are the only state, and the getters read them directly. An optional next
 * button is created on first request and added to the same frame.
 */
package com.zaltator.app.fragments.editor;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.widgets.CircleSlider;

public class TimePeriodEditorView extends LinearLayout {

    private TextView mTitleTextView;
    private SwitchCompat mSwitchView;
    private CircleSlider mPeriodSlider;

    private ImageButton mNextButton;
    /**
     * Package-visible frame shared by the switch, the slider and the lazily added next button; its
     * left padding also sets that button's offset.
     */
    FrameLayout frameLayout;

    public TimePeriodEditorView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        setOrientation(VERTICAL);
        loadSubviews();
    }

    private void loadSubviews() {
        int padding = Dimens.dp16(getContext());
        mTitleTextView = EditorDialogFragment.createDefaultTitleTextView(getContext());
        addView(mTitleTextView, MATCH_PARENT, WRAP_CONTENT);

        frameLayout = new FrameLayout(getContext());
        frameLayout.setPadding(padding, padding, padding, 0);
        frameLayout.setClickable(false);
        addView(frameLayout, MATCH_PARENT, MATCH_PARENT);

        mSwitchView = new SwitchCompat(getContext());
        // Defaults before setReminderEnabled and setTimePeriod run: switch on, range 0 to 23.
        mSwitchView.setChecked(true);
        mSwitchView.setClickable(true);
        FrameLayout.LayoutParams switchLP = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        switchLP.gravity = Gravity.TOP | Gravity.START;
        frameLayout.addView(mSwitchView, switchLP);

        mPeriodSlider = new CircleSlider(getContext());
        mPeriodSlider.setStyle(2);
        mPeriodSlider.setSelectedValue(0);
        mPeriodSlider.setEndSelectedValue(23);
        mPeriodSlider.setGradientEnable(true);
        FrameLayout.LayoutParams periodLP = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        periodLP.gravity = Gravity.CENTER;
        frameLayout.addView(mPeriodSlider, periodLP);
    }


    public void setReminderEnabled(boolean enabled) {
        mSwitchView.setChecked(enabled);
    }

    public boolean isReminderEnabled() {
        return mSwitchView.isChecked();
    }

    public int getStartValue() {
        return mPeriodSlider.getSelectedValue();
    }

    public int getEndValue() {
        return mPeriodSlider.getEndSelectedValue();
    }

    /**
     * Returns a new two-element array with the start hour at index 0 and the end hour at index 1.
     */
    public int[] getTimePeriod() {
        int period[] = new int[2];
        period[0] = mPeriodSlider.getSelectedValue();
        period[1] = mPeriodSlider.getEndSelectedValue();
        return period;
    }

    /**
     * Hours go to the slider without any range or order checks.
     */
    public void setTimePeriod(int startHour, int endHour) {
        mPeriodSlider.setSelectedValue(startHour);
        mPeriodSlider.setEndSelectedValue(endHour);
    }

    public void setTitle(CharSequence title) {
        mTitleTextView.setText(title);
    }

    /**
     * The first call creates the button offset by the frame's negative left padding and adds it to
     * the frame. Later calls return that same instance without adding it again.
     */
    public ImageButton getNextButton() {
        if (mNextButton == null) {
            mNextButton = EditorDialogFragment.nextButton(getContext(), -frameLayout.getPaddingLeft());
            frameLayout.addView(mNextButton);
        }
        return mNextButton;
    }

}
