package com.zaltator.app.assistant;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.ralnovan.assistant.utils.DimensionUtils;

import com.shirajo.ctfit.R;

public class ASSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private boolean mThumbLabelEnable = true;
    private boolean mAlwaysShowing = true;

    private int mLabelTextSizeInPx = 45;
    private int mLabelTextColor = Color.BLACK;
    private Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mThumbLabelSpaceInPx = 12;

    private int mTrackColor = Color.TRANSPARENT;
    private int mProgressColor = Color.TRANSPARENT;
    private int mThumbColor = Color.TRANSPARENT;

    private int mMinValue = 0;
    private int mMaxValue = 100;

    /**
     * setOnSeekBarChangeListener ignores its argument. Only setSeekBarDelegate registers this bar
     * as its own listener and forwards events to the delegate.
     */
    private SeekBarDelegate mSeekBarDelegate = null;

    // 使用阻断，是为了外界继续设置 setOnSeekBarChangeListener 的时候，之前的 listener 会被顶掉
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
    }

    public abstract static class SeekBarDelegate {

        /**
         * Notification that the progress level has changed. Clients can use the fromUser parameter
         * to distinguish user-initiated changes from those that occurred programmatically.
         *
         * @param seekBar  The SeekBar whose progress has changed
         * @param progress The current progress level. This will be in the range 0..max where max
         *                 was set by {@link SeekBar#setMax(int)}. (The default value for max is 100.)
         * @param fromUser True if the progress change was initiated by the user.
         */
        public void onProgressChanged(@NonNull ASSeekBar seekBar, int progress, boolean fromUser) {}

        /**
         * Notification that the user has started a touch gesture. Clients may want to use this
         * to disable advancing the seekbar.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        public void onStartTrackingTouch(@NonNull ASSeekBar seekBar) {}

        /**
         * Notification that the user has finished a touch gesture. Clients may want to use this
         * to re-enable advancing the seekbar.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        public void onStopTrackingTouch(@NonNull ASSeekBar seekBar) {}

        /**
         * Notification that the user should use this label for seekbar when will draw a label
         * Return null means use the progress value itself.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        public String onDrawThumbLabel(@NonNull ASSeekBar seekBar) {
            return null;
        }
    }

    public ASSeekBar(Context context) {
        super(context);
        initWithAttrs(null, 0);
    }

    public ASSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(attrs, 0);
    }

    public ASSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWithAttrs(attrs, defStyleAttr);
    }

    private void initWithAttrs(AttributeSet attrs, int defStyleAttr) {
        // These overwrite the field defaults with density-scaled values before the paint and
        // padding use them.
        mLabelTextSizeInPx = DimensionUtils.sp2px(getContext(), 15);
        mThumbLabelSpaceInPx = DimensionUtils.dp2px(getContext(), 4);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ASSeekBar, defStyleAttr, 0);
            // styleable indices: 0 = progress, 1 = max, 2 = min
            int min = typedArray.getInt(2, mMinValue);
            // The range is set before the progress so the stored progress is offset by the new
            // min.
            int max = typedArray.getInt(1, mMaxValue);
            setValueRange(min, max);
            int progress = typedArray.getInt(0, 0);
            setProgress(progress);
            typedArray.recycle();
        }


        mLabelPaint.setColor(mLabelTextColor);
        mLabelPaint.setTextSize(mLabelTextSizeInPx);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);

        // Top padding reserves room for one line of label text plus the gap, so the label drawn
        // above the thumb stays inside the view.
        setPadding(getPaddingLeft(), mLabelTextSizeInPx + mThumbLabelSpaceInPx, getPaddingRight(), getPaddingBottom());
    }

    public void setSeekBarDelegate(SeekBarDelegate seekBarDelegate) {
        mSeekBarDelegate = seekBarDelegate;
        super.setOnSeekBarChangeListener(this);
    }


    public void setProgressColor(int color) {
        if (mProgressColor != color) {
            mProgressColor = color;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setProgressTintList(wrapColorStateList(mProgressColor));
            }
        }
    }

    public void setThumbColor(int color) {
        if (mThumbColor != color) {
            mThumbColor = color;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setThumbTintList(wrapColorStateList(mThumbColor));
            }
        }
    }

    /**
     * A single entry keyed to the enabled state.
     */
    private ColorStateList wrapColorStateList(int color) {
        int[][] states = new int[1][0];
        states[0] = new int[]{android.R.attr.state_enabled};
        int[] colors = new int[1];
        colors[0] = color;
        return new ColorStateList(states, colors);
    }

    /**
     * A min greater than max is ignored and keeps the old range. Equal values give a max of 0.
     */
    public void setValueRange(int minValue, int maxValue) {
        if (minValue > maxValue) {
            return;
        }
        mMinValue = minValue;
        mMaxValue = maxValue;
        setMax(mMaxValue - mMinValue);
    }

    /**
     * the real progress with the min and max value
     */
    public int getAdjustedProgress() {
        // Internal progress runs from 0 to max minus min. With a range of 10 to 50, getMax is 40
        // and a stored 15 reads back as 25.
        return getProgress() + mMinValue;
    }

    /**
     * can set the real progress value
     *
     * @param progress the value you want to set
     */
    @Override
    public synchronized void setProgress(int progress) {
        // automatic reset the real progress value
        if (mMinValue == 0 && mMaxValue == getMax()) {
            super.setProgress(progress);
        } else {
            // Shifts a range value to the internal 0-based scale: with min 10, setProgress(25)
            // stores 15. A value below min is clamped to 0.
            int needAdjustedProgress = progress - mMinValue;
            super.setProgress(needAdjustedProgress < 0 ? 0 : needAdjustedProgress);
        }
    }

    /**
     * Same offset as setProgress(int), but a value below min is passed on without clamping.
     */
    @Override
    public void setProgress(int progress, boolean animate) {
        if (mMinValue == 0 && mMaxValue == getMax()) {
            super.setProgress(progress, animate);
        } else {
            int needAdjustedProgress = progress - mMinValue;
            super.setProgress(needAdjustedProgress, animate);
        }
    }

    // 实现 OnSeekBarChangeListener 接口，是为了自动把回调代理给代理实例
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The delegate gets the raw 0-based progress. Use getAdjustedProgress for the value within
        // the range.
        if (mSeekBarDelegate != null) {
            mSeekBarDelegate.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mSeekBarDelegate != null) {
            mSeekBarDelegate.onStartTrackingTouch(this);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mSeekBarDelegate != null) {
            mSeekBarDelegate.onStopTrackingTouch(this);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the label sits on top of the track and thumb.
        drawThumbLabel(canvas);
    }

    private String getThumbLabel() {
        String label = null;
        if (mSeekBarDelegate != null) {
            label = mSeekBarDelegate.onDrawThumbLabel(this);
        }
        if (label != null) {
            return label;
        }
        // Without a delegate label, the range value is shown, so this never returns null.
        return Integer.toString(getAdjustedProgress());
    }

    private void drawThumbLabel(Canvas canvas) {
        String label = getThumbLabel();
        // The label shows only when enabled, and then either always or only while the bar is
        // pressed.
        if (label == null || !mThumbLabelEnable || (!mAlwaysShowing && !isPressed())) {
            return;
        }
        Drawable thumb = getThumb();
        if (thumb == null) {
            return;
        }

        int saveCount = canvas.save();

        Rect thumbBounds = thumb.getBounds();
        // Thumb bounds are relative to the content area, so the x position is the thumb centre and
        // the y position is the given gap above the thumb top.
        int thumbX = thumbBounds.left + thumb.getIntrinsicWidth() / 2;
        int thumbY = thumbBounds.top - mThumbLabelSpaceInPx;

        // translate the coordinate system. in order to make 0,0 align to content view
        // affected by padding
        canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
        canvas.drawText(label, thumbX, thumbY,
                mLabelPaint);

        // restore the coordinator system to last time
        canvas.restoreToCount(saveCount);
    }
}
