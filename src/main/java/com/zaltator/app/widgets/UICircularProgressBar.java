/*
 * Draws a circular progress ring. A full track circle is drawn in one color, and an arc in another
 * color sweeps clockwise from the top over it by the fraction `progress` of a full turn. The
 * constructor sets defaults, lets XML attributes override them and then creates the shared Paint.
 * onDraw reconfigures that Paint for each of the two strokes and reuses one RectF. Progress
 * changes either directly through setProgress, which clamps and schedules a redraw, or through
 * setProgressWithAnimation, where an ObjectAnimator drives setProgress from 0 up to the target.
 */
package com.zaltator.app.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.shirajo.ctfit.R;

/**
 * 圆环进度条
 */

public class UICircularProgressBar extends View {

    /**
     * Stroke width in pixels, shared by the track and the arc; the XML value is read as a
     * dimension pixel size.
     */
    private int kLineWidth = 20;
    private int tintColor;
    private int trackColor;
    /**
     * Fraction of a full turn covered by the arc; the setters keep it within 0 to 1, while the XML
     * value is taken as given.
     */
    private float progress;

    /**
     * Created in init() once attributes are read; both strokes use this one instance, so onDraw
     * sets color and style before each.
     */
    private Paint mPaint;
    /**
     * Reused arc bounds, so onDraw allocates nothing per frame.
     */
    private RectF ovalRectF = new RectF();

    public UICircularProgressBar(Context context) {
        this(context, null);
    }

    public UICircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults come first so any attribute absent from the XML keeps its default.
        setDefault();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UICircularProgressBar);
        if (typedArray != null) {
            // Only attributes actually present are visited; each index is a position within
            // R.styleable.UICircularProgressBar, taken in order as progress, line width, tint
            // color and track color.
            for (int i = 0, count = typedArray.getIndexCount(); i < count; i++) {
                int index = typedArray.getIndex(i);
                switch (index) {
                    case 0:
                        progress = typedArray.getFloat(index, 0f);
                        break;
                    case 1:
                        kLineWidth = typedArray.getDimensionPixelSize(index, 20);
                        break;
                    case 2:
                        tintColor = typedArray.getColor(index, Color.BLUE);
                        break;
                    case 3:
                        trackColor = typedArray.getColor(index, Color.GRAY);
                        break;
                }
            }
            // Returns the TypedArray to the system; it must not be read after this.
            typedArray.recycle();
        }
        init();
    }

    private void setDefault() {
        trackColor = Color.GRAY;
        tintColor = Color.BLUE;
        kLineWidth = 20;
        progress = 0.5f;
    }

    private void init() {
        mPaint = new Paint();
    }

    public void setTrackColor(int color) {
        trackColor = color;
    }

    /**
     * Resolves the list against the current drawable state; a null list or a resolved color of 0
     * falls back to gray.
     */
    public void setTrackColor(ColorStateList colorStateList) {
        if (colorStateList == null) {
            setTrackColor(Color.GRAY);
        } else {
            trackColor = colorStateList.getColorForState(getDrawableState(), 0);
            if (trackColor == 0) {
                setTrackColor(Color.GRAY);
            }
        }
    }

    public void setTintColor(int color) {
        tintColor = color;
    }

    /**
     * Same resolution as the track color, with blue as the fallback.
     */
    public void setTintColor(ColorStateList colorStateList) {
        if (colorStateList == null) {
            setTintColor(Color.BLUE);
        } else {
            tintColor = colorStateList.getColorForState(getDrawableState(), 0);
            if (tintColor == 0) {
                setTintColor(Color.BLUE);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // A non-square view draws in its top-left square of side min(width, height); for 300x200
        // that is 200, so fullRadius is 100.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        int fullRadius = width / 2;
        // Inset by half the stroke so the stroke stays inside the square; with width 200 and line
        // width 20, the radius is 90 and the stroke spans 80 to 100 from the center.
        int circleRadius = fullRadius - (kLineWidth / 2);
        // 底部圆环
        mPaint.setColor(trackColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(kLineWidth);
        mPaint.setAntiAlias(true);
        canvas.drawCircle(fullRadius, fullRadius, circleRadius, mPaint);

        mPaint.setStrokeWidth(kLineWidth);
        mPaint.setColor(tintColor);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);

        ovalRectF.set(fullRadius - circleRadius, fullRadius - circleRadius, fullRadius + circleRadius, fullRadius + circleRadius);
        // A start angle of -90 is twelve o'clock and a positive sweep runs clockwise; progress
        // 0.25 gives a 90-degree arc from the top to three o'clock.
        canvas.drawArc(ovalRectF, -90, 360 * progress, false, mPaint);
    }

    /**
     * Synchronized together with setProgress, so a value written on another thread is seen here.
     */
    public synchronized float getProgress() {
        return progress;
    }

    /**
     * @param progress 0-1
     */
    public synchronized void setProgress(float progress) {
        // Negative values throw, while values above 1 are clamped, so 1.5 draws a full ring.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > 1) {
            progress = 1;
        }
        this.progress = progress;
        // postInvalidate can be called off the UI thread, so the redraw request works from any
        // thread.
        postInvalidate();
    }

    public void setProgressWithAnimation(float progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > 1) {
            progress = 1;
        }
        // The field holds the target only until the first animation frame; from then on it is
        // overwritten with each interpolated value.
        this.progress = progress;

        AnimatorSet set = new AnimatorSet();
        // ObjectAnimator finds setProgress(float) by the property name "progress", so renaming
        // that method breaks the animation; it always starts from 0, whatever was shown before.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", 0, this.progress);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        set.playTogether(animator);
        set.start();
    }
}
