/*
 * Draws an ECG-like zigzag and scrolls it sideways in an endless two-second loop. onSizeChanged
 * derives the padded width, the width of one pattern unit and a gradient shader. The animator
 * moves offset from 0 to that width, and each onDraw rebuilds the path from POINTS shifted by
 * offset. Because startAnimate reads the width, calling it before layout sweeps 0 to 0 and nothing
 * moves. Cancelling fires the end listener, which resets offset to 0.
 */
package com.zaltator.app.fragments.heartrate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

public class HeartRateProgressView extends View {


    /**
     * Each row is {width in units, level}: the width moves x along by that many mPieceWidth, and
     * the level sets y to level × height / 4, so 0 is the top, 2 the middle and 4 the bottom. The
     * widths add up to 57 units.
     */
    private static final int[][] POINTS = {
            {8, 2},
            {1, 1},
            {2, 3},
            {2, 0},
            {2, 3},
            {1, 2},
            {10, 2},
            {1, 4},
            {2, 1},
            {2, 2},
            {14, 2},
            {1, 1},
            {2, 3},
            {1, 2},
            {8, 2}
    };



    private final RectF mRectF = new RectF();
    private ValueAnimator mAnimator;
    private Paint mPaint;
    /**
     * Padded content width, and also the distance one loop scrolls.
     */
    private float mInterWidth;
    /**
     * Total of POINTS widths (57); the padded width is split into this many units.
     */
    private int mPieceCount;


    private Path mPath;


    private float mPieceWidth;
    /**
     * Current horizontal shift, from 0 to mInterWidth; the animator writes it and onDraw reads it.
     */
    private float offset = 0;

    public HeartRateProgressView(Context context) {
        super(context);
        init();
    }

    public HeartRateProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6f);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // mPieceCount starts at zero, so this sum is correct only because init runs once per
        // instance.
        for (int[] point : POINTS) {
            mPieceCount += point[0];
        }

        createAnimator();
    }

    private void createAnimator() {
        if (mAnimator == null) {
            mAnimator = new ValueAnimator();
            // Config animator
            mAnimator.setDuration(2000);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    offset = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    offset = 0f;
                    invalidate();
                }
            });
        }
    }

    /**
     * Resets the 0-to-width range on each start so the sweep matches the current size; does
     * nothing while already running.
     */
    public void startAnimate() {
        if (!mAnimator.isRunning()) {
            mAnimator.setFloatValues(0, mInterWidth);
            mAnimator.start();
        }
    }

    /**
     * Also checks isStarted so a started animator is cancelled even before it reports running.
     */
    public void stopAnimate() {
        if (mAnimator.isRunning() || mAnimator.isStarted()) {
            mAnimator.cancel();
        }
    }

    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // ReConfig length
        mRectF.set(
                getPaddingLeft(),
                getPaddingTop(),
                w - getPaddingRight(),
                h - getPaddingBottom()
        );
        // E.g. 570 px of padded width gives 10 px per unit across 57 units.
        mInterWidth = mRectF.right - mRectF.left;
        mPieceWidth = mInterWidth / mPieceCount;

        // Reconfig paint
        Shader shader = new LinearGradient(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom,
                new int[]{0xFFFF0000, 0xFFFFFF00, 0xFF00FF00}, null, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int level = canvas.save();

        updatePath(offset);
        canvas.drawPath(mPath, mPaint);

        canvas.restoreToCount(level);
    }

    private void updatePath(float level) {
        int length = getHeight();

        float half = length / 2;
        mPath.reset();
        float startX = -mInterWidth + level;
        float interX = 0;
        mPath.moveTo(startX, half);

        // Two passes over POINTS, with interX accumulating across both, place a second copy right
        // after the first. With offset 0 the copies cover -width..0 and 0..width, so the visible
        // part stays filled while sliding.
        for (int i = 0, size = POINTS.length; i < size * 2; i++) {
            // In pieces
            int row = i % size;
            int progressWidth = POINTS[row][0];
            interX += progressWidth;
            float x = interX * mPieceWidth + startX;

            // In line
            int param = POINTS[row][1];
            float m = param * half / 2f;
            float y = m;
            mPath.lineTo(x, y);
        }
    }
}
