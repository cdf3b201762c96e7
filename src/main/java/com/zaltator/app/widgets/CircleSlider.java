/*
 * A 24-hour ring on which a start thumb and an end thumb pick a span of hours; the arc runs
 * clockwise from start to end, wrapping past midnight. A down event gives the drag to the nearer
 * thumb, later moves set that thumb's hour, and up or cancel releases it. Style 1 uses the night
 * colour for arc and thumbs, any other style the day colour.
 */
package com.zaltator.app.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.ralnovan.assistant.graphics.CircleF;
import app.ralnovan.assistant.utils.DimensionUtils;

/**
 * 24小时圆环：起止两个指针选出一个时段。
 * 样式1为睡眠时段（夜间色），样式2为白天时段。
 */
public class CircleSlider extends View {
    public interface OnValueChangedListener {
        /** movedThumb：0起点，1终点 */
        void onValueChanged(CircleSlider slider, int movedThumb);
    }

    private static final int HOURS = 24;
    private int mStyle = 1;
    private int mSelectedValue;
    private int mEndSelectedValue;
    private boolean mGradientEnable;
    /**
     * -1 means no drag; 0 is the start thumb and 1 the end thumb, the same values the listener
     * receives.
     */
    private int mMovingThumb = -1;
    private OnValueChangedListener mOnValueChangedListener;
    private final CircleF mCircle = new CircleF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleSlider(Context context) {
        this(context, null);
    }

    public CircleSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mOnValueChangedListener = listener;
    }

    public void setStyle(int style) {
        mStyle = style;
        invalidate();
    }

    public void setGradientEnable(boolean enable) {
        mGradientEnable = enable;
        invalidate();
    }

    public int getSelectedValue() {
        return mSelectedValue;
    }

    public void setSelectedValue(int value) {
        // % 24 maps 24 to 0, so midnight has a single value.
        mSelectedValue = value % HOURS;
        invalidate();
    }

    public int getEndSelectedValue() {
        return mEndSelectedValue;
    }

    public void setEndSelectedValue(int value) {
        mEndSelectedValue = value % HOURS;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : width;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mCircle.centerX = w / 2.f;
        mCircle.centerY = h / 2.f;
        // The 16dp inset leaves room for thumbs, whose radius is 0.7 of the 16dp stroke.
        mCircle.radius = Math.min(w, h) / 2.f - DimensionUtils.dp2px(getContext(), 16);
    }

    private int arcColor() {
        return mStyle == 1 ? 0xFF5B4BDB : 0xFFFFA726;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = DimensionUtils.dp2px(getContext(), 16);
        RectF oval = new RectF(mCircle.centerX - mCircle.radius, mCircle.centerY - mCircle.radius,
                mCircle.centerX + mCircle.radius, mCircle.centerY + mCircle.radius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        // Clearing the shader first keeps the grey background ring from taking a gradient left by
        // an earlier draw.
        mPaint.setShader(null);
        mPaint.setColor(0xFFEEEEEE);
        canvas.drawOval(oval, mPaint);

        float startAngle = angleOf(mSelectedValue);
        // Adding 24 before % keeps the span non-negative when the end is earlier: start 22, end 6
        // gives (6 - 22 + 24) % 24 = 8 hours, a 120 degree arc; equal values draw no arc.
        float sweep = ((mEndSelectedValue - mSelectedValue + HOURS) % HOURS) * 360.f / HOURS;
        if (mGradientEnable) {
            mPaint.setShader(new SweepGradient(mCircle.centerX, mCircle.centerY, Color.WHITE, arcColor()));
        } else {
            mPaint.setColor(arcColor());
        }
        canvas.drawArc(oval, startAngle, sweep, false, mPaint);
        // Cleared again so thumbs and labels are drawn in solid colour.
        mPaint.setShader(null);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(arcColor());
        drawThumb(canvas, mSelectedValue, stroke);
        drawThumb(canvas, mEndSelectedValue, stroke);

        mPaint.setColor(Color.GRAY);
        mPaint.setTextSize(DimensionUtils.sp2px(getContext(), 12));
        float labelRadius = mCircle.radius - stroke * 1.5f;
        // Labels appear only at 0, 6, 12 and 18, inside the ring.
        for (int hour = 0; hour < HOURS; hour += 6) {
            double radians = Math.toRadians(angleOf(hour));
            canvas.drawText(Integer.toString(hour), mCircle.centerX + labelRadius * (float) Math.cos(radians),
                    mCircle.centerY + labelRadius * (float) Math.sin(radians), mPaint);
        }
    }

    private void drawThumb(Canvas canvas, int hour, float size) {
        double radians = Math.toRadians(angleOf(hour));
        canvas.drawCircle(mCircle.centerX + mCircle.radius * (float) Math.cos(radians),
                mCircle.centerY + mCircle.radius * (float) Math.sin(radians), size * 0.7f, mPaint);
    }

    /** 0点在正上方，顺时针 */
    private static float angleOf(int hour) {
        // Hour 6 gives 0 degrees (3 o'clock); hour 0 gives -90, the top.
        return hour * 360.f / HOURS - 90;
    }

    private static int distance(int hour1, int hour2) {
        // Shortest way around the dial: hours 23 and 1 are 2 apart, not 22.
        int d = Math.abs(hour1 - hour2);
        return Math.min(d, HOURS - d);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // atan2 measures from 3 o'clock, clockwise on screen because y grows downward; +90 moves
        // zero to the top, and negatives just left of the top wrap by 360, so a touch near 359.4
        // degrees rounds to 24 and % makes it 0.
        double angle = Math.toDegrees(Math.atan2(event.getY() - mCircle.centerY, event.getX() - mCircle.centerX)) + 90;
        if (angle < 0) angle += 360;
        int hour = (int) Math.round(angle * HOURS / 360) % HOURS;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // Ties go to the start thumb; with start 22 and end 6, a touch at 23 is 1 hour
                // from the start and 7 from the end, so the start moves.
                mMovingThumb = distance(hour, mSelectedValue) <= distance(hour, mEndSelectedValue) ? 0 : 1;
                break;
            // Up and cancel only release the thumb and change no value.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMovingThumb = -1;
                return true;
        }
        // Down and move events end up here; with no active thumb or an unchanged hour, nothing is
        // set and the listener is not called.
        if (mMovingThumb == 0 && hour != mSelectedValue) {
            setSelectedValue(hour);
        } else if (mMovingThumb == 1 && hour != mEndSelectedValue) {
            setEndSelectedValue(hour);
        } else {
            return true;
        }
        if (mOnValueChangedListener != null) mOnValueChangedListener.onValueChanged(this, mMovingThumb);
        return true;
    }
}
