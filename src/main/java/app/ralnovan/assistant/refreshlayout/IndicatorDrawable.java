/*
 * Draws a spinner of up to twelve rounded petals around the center of its bounds and animates it
 * as an Animatable. Two ValueAnimators, each created on first use, drive it. The alpha style
 * cycles mIndexOffset so the brightest petal walks around the ring, and the rotation style
 * advances mRotateDegrees to turn the whole ring. Each update calls invalidateSelf so draw
 * repaints from those fields. start and stop route through startAnimator and stopAnimator, which
 * keep isAnimating in step, while mPercent limits how many petals are drawn.
 */
package app.ralnovan.assistant.refreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.animation.LinearInterpolator;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("deprecation")
public class IndicatorDrawable extends Drawable implements Animatable {

    /**
     * Each petal takes 360 / 12 = 30 degrees of the ring.
     */
    private static final int PETALS_NUMBER = 12;

    /**
     * The Constant ANIM_STYLE_ROTATION.
     */
    public static final int ANIM_STYLE_ROTATION = 1;
    /**
     * The Constant ANIM_STYLE_ALPHA.
     */
    public static final int ANIM_STYLE_ALPHA = 2;

    /**
     * Start locations are canvas rotation angles in degrees added in draw; the petal rectangle is
     * built to the right of the center, so 0 starts there and -90 moves it to the top.
     */
    public static final int START_LOCATION_RIGHT = 0;
    public static final int START_LOCATION_BOTTOM = 90;
    public static final int START_LOCATION_LEFT = 180;
    public static final int START_LOCATION_TOP = -90;

    @IntDef({START_LOCATION_RIGHT, START_LOCATION_BOTTOM, START_LOCATION_LEFT, START_LOCATION_TOP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StartLocation {
    }

    /**
     * 起始位置
     */
    private int mStartLocation = START_LOCATION_TOP;
    /**
     * 默认的样式
     */
    @AnimatorStyle
    private int mAnimatorStyle = ANIM_STYLE_ALPHA;
    /**
     * Set by both startAnimator overloads and cleared by stopAnimator; isRunning reports it.
     */
    private boolean isAnimating = false;

    /**
     * 动画偏移量
     */
    private int mIndexOffset = 0;
    /**
     * 完成度百分比 取值范围:0-1
     */
    private float mPercent = 1;
    /**
     * Durations are read only when the matching animator is first created, so changing them after
     * the first start leaves the existing animator's duration as it was.
     */
    private long mAlphaAnimatorDuration = 1000;
    private long mRotateAnimatorDuration = 12000;

    /**
     * 动画风格
     */
    @IntDef({ANIM_STYLE_ROTATION, ANIM_STYLE_ALPHA})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimatorStyle {
    }

    /**
     * 大小控制
     */
    @IntDef({StyleSmall, StyleNormal, StyleLarge})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IndicatorStyle {
    }

    /**
     * Each style constant selects a size in dp, converted in the context constructor: Small 24,
     * Normal 42, Large 60.
     */
    public static final int StyleSmall = 1;
    public static final int SIZE_SMALL = 24;
    public static final int StyleNormal = 2;
    public static final int SIZE_NORMAL = 42;
    public static final int StyleLarge = 3;
    public static final int SIZE_LARGE = 60;
    /**
     * The m paint.
     */
    private Paint mPaint;
    /**
     * The m path.
     */
    private Path mPath;

    /**
     * The m alpha animator.
     */
    private ValueAnimator mAlphaAnimator;

    private ValueAnimator mRotateAnimator;

    /**
     * default intrinsic size
     */
    private int mIntrinsicSize = -1;

    /**
     * Added to the start location in draw; the rotation animator writes its animated value here.
     */
    private int mRotateDegrees = 0;

    /**
     * 创建一个指定大小风格的动画 {@link IndicatorStyle}
     *
     * @param style   one of {@link #StyleSmall}, {@link #StyleNormal}, {@link #StyleLarge}
     * @param context the context
     */
    public IndicatorDrawable(Context context, @IndicatorStyle int style) {
        // Runs the no-argument constructor first so paint and path exist; a style outside the
        // three constants leaves the intrinsic size at -1, which Drawable treats as no intrinsic
        // size.
        this();
        switch (style) {
            case StyleSmall:
                mIntrinsicSize = dp2px(context, SIZE_SMALL);
                break;
            case StyleNormal:
                mIntrinsicSize = dp2px(context, SIZE_NORMAL);
                break;
            case StyleLarge:
                mIntrinsicSize = dp2px(context, SIZE_LARGE);
                break;
        }
    }

    /**
     * Petals are filled and anti-aliased; draw sets the paint's alpha per petal, overriding the
     * alpha part of this color and of any color from setIndicatorColor.
     */
    public IndicatorDrawable() {
        mIndexOffset = 0;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffaaaaaa);
        mPath = new Path();
    }

    /**
     * Sets the animator style.
     *
     * @param style the new animator style
     */
    public void setAnimatorStyle(@AnimatorStyle int style) {
        // Read only by the no-argument startAnimator, so a change applies from the next start.
        if (mAnimatorStyle != style) {
            mAnimatorStyle = style;
        }
    }

    public void setStartLocation(@StartLocation int startLocation) {
        if (mStartLocation != startLocation) {
            mStartLocation = startLocation;
        }
    }

    private void setRotateDegrees(int mRotateDegrees) {
        this.mRotateDegrees = mRotateDegrees;
    }

    /**
     * Gets the percent.
     *
     * @return the percent
     */
    public float getPercent() {
        return mPercent;
    }

    /**
     * Sets the percent.
     *
     * @param percent 完成度进度百分比 取值范围:0-1
     */
    public void setPercent(float percent) {
        // Clamped into 0..1; draw turns it into (int)(12 * percent) petals, so 0.5 gives 6 and
        // anything below 1/12 gives none.
        if (percent > 1) {
            percent = 1;
        }
        if (percent < 0) {
            percent = 0;
        }
        this.mPercent = percent;
    }

    /**
     * Sets the indicator color.
     *
     * @param color the new indicator color
     */
    public void setIndicatorColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Sets the alpha animator duration.
     *
     * @param alphaAnimatorDuration the new alpha animator duration
     */
    public void setAlphaAnimatorDuration(long alphaAnimatorDuration) {
        this.mAlphaAnimatorDuration = alphaAnimatorDuration;
    }

    public void setRotateAnimatorDuration(long rotateAnimatorDuration) {
        this.mRotateAnimatorDuration = rotateAnimatorDuration;
    }

    /**
     * 旋转动画.
     *
     * @param direction the direction
     */
    private void startAnimatorRotate(Path.Direction direction) {
        // Built once; later calls only reset the value range for the direction and restart it.
        if (mRotateAnimator == null) {
            mRotateAnimator = new ValueAnimator();
            mRotateAnimator.setDuration(mRotateAnimatorDuration);
            mRotateAnimator.setInterpolator(new LinearInterpolator());
            mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            mRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Multiplying by 30 and dividing again leaves the animated value unchanged, so
                    // mRotateDegrees runs 30..3600 clockwise or 3600..30 otherwise, about 9.9
                    // turns per cycle.
                    int degrees = 30 * (int) animation.getAnimatedValue();
                    setRotateDegrees(degrees / 30);
                    invalidateSelf();
                }
            });
        }
        if (direction == Path.Direction.CW) {
            mRotateAnimator.setIntValues(30, 30 * 120);
        } else {
            mRotateAnimator.setIntValues(30 * 120, 30);
        }
        mRotateAnimator.start();

    }

    /**
     * 透明度动画.
     *
     * @param direction the direction
     */
    private void startAnimatorAlpha(Path.Direction direction) {
        // Built once like the rotation animator; later calls only reset the range and restart.
        if (mAlphaAnimator == null) {
            mAlphaAnimator = new ValueAnimator();
            mAlphaAnimator.setDuration(mAlphaAnimatorDuration);
            mAlphaAnimator.setInterpolator(new LinearInterpolator());
            mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAlphaAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Clockwise runs the values 12 down to 1; modulo 12 maps 12 to 0, so the
                    // offset steps 0, 11, 10 down to 1 once per cycle.
                    int indexOffset = (int) animation.getAnimatedValue();
                    mIndexOffset = indexOffset % 12;
                    invalidateSelf();
                }
            });
        }
        if (direction == Path.Direction.CW) {
            mAlphaAnimator.setIntValues(12, 1);
        } else {
            mAlphaAnimator.setIntValues(1, 12);
        }
        mAlphaAnimator.start();

    }

    /**
     * Start animator.
     */
    public void startAnimator() {
        // Guarded so a second start while running does not restart the animator; the direction
        // here is always clockwise.
        if (!isAnimating) {
            this.startAnimator(this.mAnimatorStyle, Path.Direction.CW);
            isAnimating = true;
        }
    }

    /**
     * Start animator.
     *
     * @param style     the style
     * @param direction the direction
     */
    public void startAnimator(@AnimatorStyle int style, Path.Direction direction) {
        // Starts without checking isAnimating, so calling it while running restarts the chosen
        // animator from the beginning of its range.
        isAnimating = true;
        if (style == ANIM_STYLE_ROTATION) {
            startAnimatorRotate(direction);
        } else if (style == ANIM_STYLE_ALPHA) {
            startAnimatorAlpha(direction);
        }
    }

    /**
     * Stop animator.
     */
    public void stopAnimator() {
        // Cancels whichever animator is running, then resets rotation and offset to 0 and repaints
        // even if nothing was running, returning the drawable to its resting pose.
        if (isAnimating) {
            if (mRotateAnimator != null && mRotateAnimator.isRunning()) {
                mRotateAnimator.cancel();
            }
            if (mAlphaAnimator != null && mAlphaAnimator.isRunning()) {
                mAlphaAnimator.cancel();
            }
        }
        mRotateDegrees = 0;
        mIndexOffset = 0;
        isAnimating = false;
        invalidateSelf();
    }


    /* (non-Javadoc)
     * @see android.graphics.drawable.Animatable#start()
     */
    @Override
    public void start() {
        startAnimator();
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Animatable#stop()
     */
    @Override
    public void stop() {
        stopAnimator();
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Animatable#isRunning()
     */
    @Override
    public boolean isRunning() {
        return isAnimating;
    }

    private RectF rectF;
    private float[] radii;

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        // Geometry comes from the bounds' size: for a 72px square, r = max(2, 3) = 3, center 36,
        // petal length (int)(0.54 * 36) = 19, so each petal spans x 50..69 and y 33..39.
        Rect bounds = getBounds();
        int mWidth = bounds.width();
        int mHeight = bounds.height();

        // r : radius of a smallest petal
        int r = Math.max(2, mWidth / 20);
        int centerX = mWidth / 2;
        int centerY = mHeight / 2;
        // outlineOval : length of a petal
        int outlineOval = (int) (0.54f * centerX);
        canvas.save();
        // One rotation for start location plus animation turns the whole ring, so the petal
        // rectangle computed below is the same every frame.
        canvas.rotate(mStartLocation + mRotateDegrees, centerX, centerY);
        int petals = (int) (PETALS_NUMBER * mPercent);
        for (int i = 0; i < petals; i++) {
            mPath.reset();

            int top = mHeight / 2 - r;
            int bottom = mHeight / 2 + r;
            int left = mWidth - outlineOval - r;
            int right = mWidth - r;

            // The float addRoundRect overload needs API 21; older versions use a reused RectF and
            // radii array instead of allocating on each draw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPath.addRoundRect(left, top, right, bottom, r, r, Path.Direction.CW);
            } else {
                mPath.addRoundRect(getRectF(left, top, right, bottom), getRadii(r), Path.Direction.CW);
            }
            // The alpha fraction rises from 0.3 to 0.3 + 11 * 0.7 / 12 ≈ 0.94 as (offset + i) % 12
            // goes 0..11. With offset 0, petal 0 gets alpha (int)(0.3 * 255) = 76 and petal 11
            // gets 240.
            float percent = (mIndexOffset + i) % PETALS_NUMBER * 0.7f / PETALS_NUMBER + 0.3f;
            mPaint.setAlpha((int) (percent * 0xFF));
            // Rotations accumulate on the saved canvas, so petal i lands 30 * i degrees past the
            // start location.
            if (i != 0) {
                canvas.rotate(360 / PETALS_NUMBER, centerX, centerY);
            }
            canvas.drawPath(mPath, mPaint);
        }

        // Undoes the start-location rotation and the per-petal rotations together.
        canvas.restore();
    }

    /**
     * Reuses one RectF across petals and frames; the returned object is overwritten on the next
     * call.
     */
    private RectF getRectF(float left, float top, float right, float bottom) {
        if (rectF == null) {
            rectF = new RectF();
        }
        rectF.left = left;
        rectF.top = top;
        rectF.right = right;
        rectF.bottom = bottom;
        return rectF;
    }

    /**
     * Eight values give an x and a y radius for each of the four corners, all equal to r here.
     */
    private float[] getRadii(float r) {
        if (radii == null) {
            radii = new float[8];
        }
        for (int i = 0; i < 8; i++) {
            radii[i] = r;
        }
        return radii;
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#setAlpha(int)
     */
    @Override
    public void setAlpha(int alpha) {
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
     */
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getOpacity()
     */
    @Override
    public int getOpacity() {
        // Translucent because petals are drawn with partial alpha.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Used as both intrinsic width and height; the drawing itself follows the bounds, not this
     * value.
     */
    public void setIntrinsicSize(int intrinsicSize) {
        this.mIntrinsicSize = intrinsicSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return mIntrinsicSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mIntrinsicSize;
    }

    /**
     * Rounds to the nearest pixel: 42dp at density 1.75 is 73.5, plus 0.5 gives 74.
     */
    private int dp2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
