/*
 * A circular picker that spaces string options evenly around a circle, clockwise from the top. A
 * drag maps the touch angle back to an option index, which also places the red thumb, and the
 * listener fires only when that index changes. Options come from setIntOptions, and the centre
 * texts from the public label fields.
 */
package com.zaltator.app.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.ralnovan.assistant.graphics.CircleF;
import app.ralnovan.assistant.utils.DimensionUtils;

/**
 * 圆盘选择器：选项均匀排列在圆周上，拖动指针选择。
 */
public class CirclePicker extends View {
    public interface OnValueChangedListener {
        void onValueChanged(CirclePicker circlePicker);
    }

    /**
     * When false, only the thumb dot is drawn, without the line from the centre.
     */
    public boolean drawThumbLineEnable = true;
    public CharSequence topLabel;
    public CharSequence bottomLabel;
    public CharSequence centerLabel;

    /**
     * Starts empty, so touches are ignored and no thumb is drawn until setIntOptions is called.
     */
    private String[] mOptions = new String[0];
    private int mSelectedIndex;
    /**
     * Only every n-th option gets a label, but every option still takes a slot on the circle.
     */
    private int mLabelIncrement = 1;
    private int mCircleBackgroundColor = Color.WHITE;
    private OnValueChangedListener mOnValueChangedListener;
    private final CircleF mCircle = new CircleF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePicker(Context context) {
        this(context, null);
    }

    public CirclePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mOnValueChangedListener = listener;
    }

    public void setIntOptions(int min, int max, int step) {
        // Integer division sets the count: (0, 55, 5) gives 12 options "0" to "55", and (0, 57, 5)
        // also gives 12, so max appears only when step divides max - min.
        mOptions = new String[(max - min) / step + 1];
        for (int i = 0; i < mOptions.length; i++) {
            mOptions[i] = Integer.toString(min + i * step);
        }
        // The selection goes back to the first option, since an old index may not fit the new
        // list.
        mSelectedIndex = 0;
        invalidate();
    }

    public void setLabelIncrement(int labelIncrement) {
        // Values below 1 become 1, so the label loop in onDraw always advances.
        mLabelIncrement = Math.max(1, labelIncrement);
        invalidate();
    }

    public void setCircleBackgroundColor(int color) {
        mCircleBackgroundColor = color;
        invalidate();
    }

    public String getSelectedValue() {
        return mOptions[mSelectedIndex];
    }

    public void setSelectedValue(String value) {
        // Matching is exact string equality; a value not among the options leaves the selection
        // unchanged.
        for (int i = 0; i < mOptions.length; i++) {
            if (mOptions[i].equals(value)) {
                setSelectedIndex(i);
                return;
            }
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height the view is square, as wide as offered.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : width;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mCircle.centerX = w / 2.f;
        mCircle.centerY = h / 2.f;
        mCircle.radius = Math.min(w, h) / 2.f - DimensionUtils.dp2px(getContext(), 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = DimensionUtils.sp2px(getContext(), 13);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCircleBackgroundColor);
        canvas.drawCircle(mCircle.centerX, mCircle.centerY, mCircle.radius, mPaint);

        int count = mOptions.length;
        // Labels sit one and a half text sizes inside the rim, clear of the thumb dot on the rim.
        float labelRadius = mCircle.radius - textSize * 1.5f;
        mPaint.setTextSize(textSize);
        for (int i = 0; i < count; i += mLabelIncrement) {
            // Option i sits 360 * i / count degrees clockwise from the top; -90 moves Canvas's
            // zero from 3 o'clock to 12. With 12 options, option 3 lands at 0 degrees, i.e. 3
            // o'clock.
            float angle = 360.f * i / count - 90;
            mPaint.setColor(i == mSelectedIndex ? Color.RED : Color.GRAY);
            // Adding a third of the text size to the baseline roughly centres each label on its
            // point.
            canvas.drawText(mOptions[i], mCircle.centerX + labelRadius * (float) Math.cos(Math.toRadians(angle)),
                    mCircle.centerY + labelRadius * (float) Math.sin(Math.toRadians(angle)) + textSize / 3, mPaint);
        }
        if (count > 0) {
            float angle = 360.f * mSelectedIndex / count - 90;
            float thumbX = mCircle.centerX + mCircle.radius * (float) Math.cos(Math.toRadians(angle));
            float thumbY = mCircle.centerY + mCircle.radius * (float) Math.sin(Math.toRadians(angle));
            mPaint.setColor(Color.RED);
            if (drawThumbLineEnable) {
                mPaint.setStrokeWidth(DimensionUtils.dp2px(getContext(), 2));
                canvas.drawLine(mCircle.centerX, mCircle.centerY, thumbX, thumbY, mPaint);
            }
            canvas.drawCircle(thumbX, thumbY, textSize / 2, mPaint);
        }
        mPaint.setColor(Color.DKGRAY);
        // These reuse the 13sp size; only centerLabel is doubled, and it comes last so the others
        // keep 13sp.
        if (topLabel != null) canvas.drawText(topLabel.toString(), mCircle.centerX, mCircle.centerY - textSize * 1.5f, mPaint);
        if (bottomLabel != null) canvas.drawText(bottomLabel.toString(), mCircle.centerX, mCircle.centerY + textSize * 2, mPaint);
        if (centerLabel != null) {
            mPaint.setTextSize(textSize * 2);
            canvas.drawText(centerLabel.toString(), mCircle.centerX, mCircle.centerY + textSize * 0.7f, mPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOptions.length == 0) return false;
        // Keeps a scrolling parent from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        // 触点相对圆心的角度，0度在正上方，顺时针
        double angle = Math.toDegrees(Math.atan2(event.getY() - mCircle.centerY, event.getX() - mCircle.centerX)) + 90;
        if (angle < 0) angle += 360;
        // Rounding picks the nearest option and % wraps the top: with 12 options, 100 degrees
        // gives round(3.33) = 3, and 355 degrees gives round(11.83) = 12, which becomes 0.
        int index = (int) Math.round(angle * mOptions.length / 360) % mOptions.length;
        if (index != mSelectedIndex) {
            setSelectedIndex(index);
            if (mOnValueChangedListener != null) mOnValueChangedListener.onValueChanged(this);
        }
        // Every event is consumed, so the moves after a down keep arriving here.
        return true;
    }
}
