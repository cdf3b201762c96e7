/*
 * A collapsible gender picker: tapping the whole view animates a row of two radio buttons open or
 * shut, and picking a button copies its label into a text view. init inflates the layout and wires
 * three click listeners. The two button listeners and checkMale all go through onCheckedChanged,
 * so the label follows whichever button is checked. expand and collapse animate the layout height
 * of mRadioGroup over 200 ms and flip isCollapsed only when the animation ends, so the flag
 * reflects the finished state rather than the one in progress.
 */
package com.zaltator.app.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.shirajo.ctfit.R;

public class GenderSelectionView extends LinearLayout {

    private LinearLayout  mRadioGroup;
    private RadioButton  mMaleRadioButton;
    private RadioButton  mFemaleRadioButton;
    private TextView mSelectedTextView;
    private ImageView mArrowImageView;

    /**
     * Starts true, so the first tap on the view calls expand; it changes only in the end callbacks
     * of the two animators.
     */
    private boolean isCollapsed = true;

    public GenderSelectionView(Context context) {
        super(context);
        init();
    }

    public GenderSelectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GenderSelectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GenderSelectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Inflates the child views into this layout, so the findViewById calls below search this
        // view's own children and must come after it.
        inflate(getContext(), R.layout.view_gender_selection, this);

        mRadioGroup = findViewById(R.id.genderSelectionView_radioGroup);
        mMaleRadioButton = findViewById(R.id.genderSelectionView_radioButton_male);
        mFemaleRadioButton = findViewById(R.id.genderSelectionView_radioButton_female);
        mSelectedTextView = findViewById(R.id.genderSelectionView_textView);
        mArrowImageView = findViewById(R.id.genderSelectionView_imageView_arrow);

        // Male is the default choice; the label text is not set here, only by a later click or
        // checkMale call.
        mMaleRadioButton.setChecked(true);

        // The buttons sit in a LinearLayout rather than a RadioGroup, so nothing unchecks the
        // other button automatically; each listener sets both states itself before refreshing the
        // label.
        mMaleRadioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaleRadioButton.setChecked(true);
                mFemaleRadioButton.setChecked(false);

                onCheckedChanged();
            }
        });

        mFemaleRadioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFemaleRadioButton.setChecked(true);
                mMaleRadioButton.setChecked(false);

                onCheckedChanged();
            }
        });

        // A tap anywhere on this view toggles the panel; while an animation runs, isCollapsed
        // still holds the old value, so a second tap repeats the same direction.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCollapsed) {
                    expand();
                } else {
                    collapse();
                }
            }
        });



    }

    /**
     * Copies the checked button's label into mSelectedTextView; when male is unchecked it takes
     * the female label, relying on the listeners and checkMale to keep exactly one checked.
     */
    private void onCheckedChanged() {
        if(mMaleRadioButton.isChecked()) {
            mSelectedTextView.setText(mMaleRadioButton.getText());
        } else {
            mSelectedTextView.setText(mFemaleRadioButton.getText());
        }
    }

    private void collapse() {
        // Animates from the current measured height down to 1 pixel; the group is hidden with GONE
        // only once the animator ends.
        ValueAnimator va = ValueAnimator.ofInt(mRadioGroup.getMeasuredHeight(), 1);
        int mDuration = 200;
        va.setDuration(mDuration);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mRadioGroup.getLayoutParams();
                // Writing the height into the layout params and assigning them back makes the
                // parent lay the group out again at the new height on each frame.
                layoutParams.height = value;
                mRadioGroup.setLayoutParams(layoutParams);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRadioGroup.setVisibility(View.GONE);
                isCollapsed = true;
            }
        });
        va.start();
    }

    private void expand() {
        ViewGroup.LayoutParams layoutParams = mRadioGroup.getLayoutParams();
        // Measures the group with its current layout params to find the height to grow to, before
        // making it visible.
        mRadioGroup.measure(layoutParams.width, layoutParams.height);
        int targetHeight = mRadioGroup.getMeasuredHeight();

        // Made visible before the animator starts so the growing heights are drawn, since collapse
        // leaves it GONE.
        mRadioGroup.setVisibility(View.VISIBLE);

        // Starts at 1 pixel, matching the value collapse ends on, and grows to the measured target
        // over 200 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, targetHeight);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mRadioGroup.getLayoutParams();
                layoutParams.height = value;
                mRadioGroup.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isCollapsed = false;
            }
        });
        valueAnimator.start();
    }

    /**
     * Sets the pair from code; when the requested state already holds, nothing changes and the
     * label is not refreshed. Example: checkMale(false) with male checked unchecks male, checks
     * female and shows the female label.
     */
    public void checkMale(boolean checkMale) {
        if(checkMale != mMaleRadioButton.isChecked()) {
            mMaleRadioButton.setChecked(checkMale);
            mFemaleRadioButton.setChecked(!checkMale);
            onCheckedChanged();
        }
    }

    /**
     * Reads only the male button, since the listeners and checkMale keep the two mutually
     * exclusive.
     */
    public boolean isMaleChecked() {
        return mMaleRadioButton.isChecked();
    }
}
