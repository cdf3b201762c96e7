/*
 * Draws a white horizontal line through the middle of the view with six colored dots spread evenly
 * along it. While animating, one dot at a time is drawn larger in blue, so a highlight steps from
 * left to right. startAnimate creates one repeating ValueAnimator; its integer value is stored in
 * indexOffset and triggers a redraw, and onDraw maps that value to a dot index. stopAnimate
 * cancels the animator and clears mAnimating, and that flag alone stops the highlight from being
 * drawn.
 */
package com.zaltator.app.fragments.heartrate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.zaltator.app.assistant.Dimens;

public class BPProgressView extends View {


    /**
     * Fill used in place of the dot's own color for the enlarged, highlighted dot.
     */
    private static final int DOT_COLOR_ACTIVE = 0xFF3B99FC;

    /**
     * One entry per dot, in left-to-right order; its length sets both the dot count and the
     * animator's value range.
     */
    private static final int[] DOT_COLORS = {
            0xFFFFFF3F,//黄
            0xFF00FE37,//青
            0xFF00B5B0,
            0xFFF00221,//红
            0xFF00FE37,//青
            0xFF007B2D
    };

    private float mDotRadius;

    private float mDotRadiusActive;

    private float mDotMargin;

    private Paint mLinePaint;
    private Paint mDotPaint;

    private boolean mAnimating;


    private ValueAnimator mAnimator;

    //用于记录当前被变大的圆点索引
    private int indexOffset = -1;


    /**
     * Left inset of the first dot, equal to mDotMargin; onDraw's local offset shadows it, so there
     * it is read as this.offset.
     */
    private float offset;

    public BPProgressView(Context context) {
        super(context);

        initialize();
    }

    public BPProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BPProgressView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }


    private void initialize() {

        mLinePaint = new Paint();
        mDotPaint = new Paint();
        mAnimating = false;
        mDotRadius = Dimens.dp2px(getContext(), 5);
        mDotRadiusActive = Dimens.dp2px(getContext(), 6);
        mDotMargin = Dimens.dp2px(getContext(), 24);
        offset = mDotMargin;

        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(0xFFFFFFFF);

        mDotPaint.setAntiAlias(true);
    }

    /**
     * Stops when an animator exists and is running, otherwise starts, so the first call always
     * starts.
     */
    public void toggleAnimate() {
        if (mAnimator != null && mAnimator.isRunning()) {
            if (mAnimator.isStarted() || mAnimator.isRunning()) {
                stopAnimate();
            }
        } else {
            startAnimate();
        }
    }

    /**
     * The animator is built only on the first call and later calls restart the same one, so its
     * listeners are added once.
     */
    public void startAnimate() {
        if (mAnimator == null) {
            mAnimator = new ValueAnimator();
            // Linear values from 0 to 6 over 2000 ms give each of the six dots about 333 ms of
            // highlight; the final value 6 is folded back to dot 0 by the modulo in onDraw.
            mAnimator.setIntValues(0, DOT_COLORS.length);
            mAnimator.setDuration(2000);
            mAnimator.setInterpolator(new LinearInterpolator());

            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            //实时更新动画值
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // The cast holds because setIntValues makes the animated value an Integer.
                    indexOffset = (int) animator.getAnimatedValue();
                    invalidate();
                }
            });

            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // ValueAnimator.cancel also ends the animation, so this runs during
                    // stopAnimate; the redraw it asks for happens after mAnimating is cleared, so
                    // no dot is enlarged.
                    indexOffset = 0;
                    invalidate();
                }
            });
        }

        mAnimator.start();

        mAnimating = true;
    }

    public void stopAnimate() {
        if (mAnimator.isRunning() || mAnimator.isStarted()) {
            mAnimator.cancel();
            mAnimating = false;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // getHeight() / 2 is integer division, so an odd height rounds down before becoming a
        // float.
        final float centerY = getHeight() / 2;

        //画线
        canvas.drawLine(0, centerY, getWidth(), centerY, mLinePaint);

        //画点

        final int COUNT = DOT_COLORS.length;
        // Width left after both side insets and all six dot diameters, shared by the five gaps.
        // With width 400, inset 48 and radius 10 px: 400 - 96 - 120 = 184, so each gap is 36.8.
        float remaining = getWidth() - (mDotMargin * 2) - (mDotRadius * 2 * COUNT);
        float margin = remaining / (COUNT - 1);

        // The modulo maps the animator value 6 to dot 0; the initial -1 stays -1 in Java and
        // matches no dot.
        int offset = indexOffset % DOT_COLORS.length;
        for (int index = 0; index < DOT_COLORS.length; index++) {
            // Center = inset + radius * (2 * index + 1) + the gaps before it. In the 400 px
            // example dot 0 sits at 58 and dot 5 at 342, whose right edge at 352 leaves the same
            // 48 px inset on the right.
            float cx = this.offset + (mDotRadius * (2 * index + 1)) + (index * margin);
            if (index == offset && mAnimating) {
                mDotPaint.setColor(DOT_COLOR_ACTIVE);
                canvas.drawCircle(cx, centerY, mDotRadiusActive, mDotPaint);
            } else {
                mDotPaint.setColor(DOT_COLORS[index]);
                canvas.drawCircle(cx, centerY, mDotRadius, mDotPaint);
            }
        }
    }


}
