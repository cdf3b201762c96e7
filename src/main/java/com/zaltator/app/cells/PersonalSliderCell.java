/*
 * Lets the user pick an integer from a range given by the model, using a seek bar with a title and
 * a unit. The seek bar itself only covers 0 to (max − min), so the cell stores mMin and mMax and
 * shifts values by mMin in both directions. setModelInternal applies the colors first, then the
 * range, then the selected value, because clamping the value depends on the range just set. The
 * track and thumb colors are cached so an unchanged color is not applied again.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.assistant.ASSeekBar;
import com.shirajo.ctfit.R;

public class PersonalSliderCell extends UITableViewCell<PersonalSliderCellModel>
{
    public static final int VIEW_TYPE = R.layout.cell_personal_slider;

    public static PersonalSliderCell newInstance(Context context)
    {
        return (PersonalSliderCell)instanceFromLayout(context, R.layout.cell_personal_slider);
    }

    @SuppressWarnings("unused")
    public PersonalSliderCell(Context context, int viewType)
    {
        super(context, viewType);
    }

    @SuppressWarnings("unused")
    public PersonalSliderCell(Context context)
    {
        super(context);
    }

    @SuppressWarnings("unused")
    public PersonalSliderCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public PersonalSliderCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Last colors applied; 0 means none applied yet, which matches the model's default.
     */
    private int mTrackColor;
    private int mThumbColor;
    private TextView mUnitTextView;
    private ASSeekBar mSeekBar;
    /**
     * Bounds of the value range; the seek bar's progress is the value minus mMin.
     */
    private int mMax;
    private int mMin;

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // mTitleTextView is the base cell's title field, pointed here at this layout's own title
        // view.
        mTitleTextView = findViewById(R.id.personalSliderCell_textView_title);
        mUnitTextView = findViewById(R.id.personalSliderCell_textView_unit);
        mSeekBar = findViewById(R.id.personalSliderCell_seekBar_value);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Converts progress back to a value, so progress 30 with mMin 140 gives 170.
                int selectedValue = progress + mMin;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }

    @Override
    protected void setModelInternal(PersonalSliderCellModel model)
    {
        super.setModelInternal(model);

        if (model != null) {
            mUnitTextView.setText(model.unit);

            // Order matters: the range must be set before setSelectedValue clamps against it.
            setTrackColor(model.trackColor);
            setThumbColor(model.thumbColor);
            setSeekRange(model.minValue, model.maxValue);
            setSelectedValue(model.selectedValue);
        }
    }

    /**
     * A color of 0 counts as not given and keeps the current tint, and an unchanged color is
     * skipped. From Lollipop on, a tint list recolors the existing progress drawable; earlier
     * versions replace it with a flat ColorDrawable.
     */
    private void setTrackColor(int color)
    {
        if (color != 0) {
            if (mTrackColor != color) {
                mTrackColor = color;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mSeekBar.setProgressTintList(wrapColorStateList(mTrackColor));
                } else {
                    mSeekBar.setProgressDrawable(new ColorDrawable(mTrackColor));
                }
            }
        }
    }

    private void setThumbColor(int color)
    {
        if (color != 0) {
            if (mThumbColor != color) {
                mThumbColor = color;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mSeekBar.setThumbTintList(wrapColorStateList(mThumbColor));
                } else {
                    mSeekBar.setThumb(new ColorDrawable(mThumbColor));
                }
            }
        }
    }

    /**
     * Only a changed range touches the bar, and the bar's max becomes the span, so 140..220 gives
     * max 80. Both fields start at 0, so a first range of 0..0 leaves the bar's max as it was.
     */
    private void setSeekRange(int min, int max)
    {
        if (min != mMin || max != mMax) {
            mMin = min;
            mMax = max;

            int seekRange = mMax - mMin;
            mSeekBar.setMax(seekRange);
        }
    }

    /**
     * Values outside the range are clamped before conversion: with 140..220, 250 becomes 220
     * (progress 80) and 100 becomes 140 (progress 0).
     */
    private void setSelectedValue(int value)
    {
        if (value < mMin) {
            value = mMin;
        }
        if (value > mMax) {
            value = mMax;
        }
        int progress = value - mMin;
        if (progress != mSeekBar.getProgress()) {
            mSeekBar.setProgress(progress);
        }
    }

    /**
     * Wraps one color in a list that pairs it with the enabled state, as the tint setters require.
     */
    private ColorStateList wrapColorStateList(int color)
    {
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled }
        };
        int[] colors = new int[] { color };

        return new ColorStateList(states, colors);
    }
}
