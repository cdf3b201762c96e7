/*
 * Draws a spinner of twelve rounded bars (petals) around the centre of its bounds and implements
 * Animatable to animate them. In alpha style, a ValueAnimator steps mIndexOffset so the brightest
 * petal travels around the ring. In rotation style, it advances mRotateDegrees so the whole ring
 * turns. Each animator update calls invalidateSelf, and draw then repaints using those fields plus
 * mStartLocation and mPercent. Animators are created on first start and reused, so their durations
 * are read only at that moment.
 */
package app.ralnovan.assistant.graphics;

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

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 系统进度条
 */
public class IndicatorDrawable extends Drawable implements Animatable {
	/**
	 * Sizes are in dp; the Context constructor converts the chosen one to pixels for the intrinsic
	 * size.
	 */
	public static final int SIZE_SMALL = 24;
	public static final int SIZE_NORMAL = 42;
	public static final int SIZE_LARGE = 60;
	
	/**
	 * Canvas rotation angles where the first petal is drawn; 0 is three o'clock and positive turns
	 * clockwise on screen, so 90 is bottom and -90 top.
	 */
	public static final int START_LOCATION_RIGHT = 0;
	public static final int START_LOCATION_BOTTOM = 90;
	public static final int START_LOCATION_LEFT = 180;
	public static final int START_LOCATION_TOP = -90;
	
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({StyleSmall, StyleNormal, StyleLarge})
	public @interface IndicatorStyle {
	}
	
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({START_LOCATION_RIGHT, START_LOCATION_BOTTOM, START_LOCATION_LEFT, START_LOCATION_TOP})
	public @interface StartLocation {
	}
	
	public static final int StyleSmall = 1;
	public static final int StyleNormal = 2;
	public static final int StyleLarge = 3;
	public static final int ANIM_STYLE_ROTATION = 1;
	public static final int ANIM_STYLE_ALPHA = 2;
	
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({ANIM_STYLE_ROTATION, ANIM_STYLE_ALPHA})
	public @interface AnimatorStyle {
	}
	
	private static final int PETALS_NUMBER = 12;//花瓣数量
	
	private Paint mPaint;
	private Path mPath;
	
	private RectF mRectF; //方便重复使用
	private float[] mRadii;
	private int mStartLocation = START_LOCATION_TOP;
	private int mAnimatorStyle = ANIM_STYLE_ALPHA;
	private boolean isAnimating = false;
	/**
	 * Alpha animation keeps this in 0..11; petal i gets brightness rank (offset + i) mod 12.
	 */
	private int mIndexOffset = 0;//绘制偏移
	private float mPercent = 1;//最大绘制百分比
	
	private long mAlphaAnimatorDuration = 1000;
	private long mRotateAnimatorDuration = 1000 * 12;
	private ValueAnimator mRotateAnimator;
	private ValueAnimator mAlphaAnimator;
	/**
	 * Stays -1 (no intrinsic size) with the no-arg constructor or an unknown style.
	 */
	private int mIntrinsicSize = -1;
	private int mRotateDegrees = 0;
	
	public IndicatorDrawable() {
		mIndexOffset = 0;
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFFAAAAAA);
		mPath = new Path();
	}
	
	public IndicatorDrawable(Context context, @IndicatorStyle int style) {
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
	
	public void setAnimatorStyle(@AnimatorStyle int animatorStyle) {
		if (mAnimatorStyle != animatorStyle)
			mAnimatorStyle = animatorStyle;
	}
	
	public void setStartLocation(@StartLocation int startLocation) {
		if (mStartLocation != startLocation)
			mStartLocation = startLocation;
	}
	
	private void setRotateDegrees(int degrees) {
		mRotateDegrees = degrees;
	}
	
	public float getPercent() {
		return mPercent;
	}
	
	/**
	 * Clamps to 0..1, so 1.5 becomes 1 and -0.2 becomes 0; draw truncates percent * 12, so 0.5
	 * shows 6 petals and 0.49 shows 5.
	 */
	public void setPercent(float percent) {
		if (percent > 1)
			percent = 1;
		mPercent = percent < 0 ? 0 : percent;
	}
	
	public void setIndicatorColor(@ColorInt int color) {
		mPaint.setColor(color);
	}
	
	/**
	 * Applied only when the alpha animator is first created; after that, changes have no effect on
	 * it.
	 */
	public void setAlphaAnimatorDuration(long duration) {
		mAlphaAnimatorDuration = duration;
	}
	
	public void setRotateAnimatorDuration(long duration) {
		mRotateAnimatorDuration = duration;
	}
	
	/**
	 * The animator is built once, but its value range is set on each start so the direction can
	 * differ between runs.
	 */
	private void startAnimatorRotate(Path.Direction direction) {
		if (mRotateAnimator == null) {
			mRotateAnimator = new ValueAnimator();
			mRotateAnimator.setDuration(mRotateAnimatorDuration);
			mRotateAnimator.setInterpolator(new LinearInterpolator());
			mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
			mRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (int) animation.getAnimatedValue();
					setRotateDegrees(value * 30 / 30);
					invalidateSelf();
				}
			});
		}
		
		// 30..3600 spans ten full turns per cycle, about 1.2 s per turn with the default 12000 ms;
		// the reversed range spins the other way.
		if (direction == Path.Direction.CW)
			mRotateAnimator.setIntValues(360 / PETALS_NUMBER, 3600);
		else
			mRotateAnimator.setIntValues(3600, 360 / PETALS_NUMBER);
		mRotateAnimator.start();
	}
	
	private void startAnimatorAlpha(Path.Direction direction) {
		if (mAlphaAnimator == null) {
			mAlphaAnimator = new ValueAnimator();
			mAlphaAnimator.setDuration(mAlphaAnimatorDuration);
			mAlphaAnimator.setInterpolator(new LinearInterpolator());
			mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mAlphaAnimator.setRepeatMode(ValueAnimator.RESTART);
			mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (int) animation.getAnimatedValue();
					// With the clockwise range 12 down to 1, offset runs 0, 11, 10, ...; rank 11
					// falls on petal (11 - offset) mod 12, i.e. petal 11, 0, 1, ..., so the
					// highlight moves clockwise.
					mIndexOffset = value % PETALS_NUMBER;
					invalidateSelf();
				}
			});
		}
		
		if (direction == Path.Direction.CW)
			mAlphaAnimator.setIntValues(PETALS_NUMBER, 1);
		else
			mAlphaAnimator.setIntValues(1, PETALS_NUMBER);
		mAlphaAnimator.start();
	}
	
	/**
	 * Uses the configured style and clockwise direction; the guard keeps a running animation from
	 * being restarted.
	 */
	public void startAnimator() {
		if (!isAnimating) {
			startAnimator(mAnimatorStyle, Path.Direction.CW);
			isAnimating = true;
		}
	}
	
	/**
	 * isAnimating is set even if the style matches neither constant, in which case nothing starts.
	 */
	public void startAnimator(@AnimatorStyle int animatorStyle, Path.Direction direction) {
		isAnimating = true;
		if (animatorStyle == ANIM_STYLE_ROTATION)
			startAnimatorRotate(direction);
		else if (animatorStyle == ANIM_STYLE_ALPHA)
			startAnimatorAlpha(direction);
	}
	
	/**
	 * After cancelling, the offset and rotation reset so the static image shows the default
	 * brightness order at the start location.
	 */
	public void stopAnimator() {
		if (isAnimating) {
			if (mRotateAnimator != null && mRotateAnimator.isRunning())
				mRotateAnimator.cancel();
			if (mAlphaAnimator != null && mAlphaAnimator.isRunning())
				mAlphaAnimator.cancel();
		}
		
		mRotateDegrees = 0;
		mIndexOffset = 0;
		isAnimating = false;
		invalidateSelf();
	}
	
	@Override
	public void start() {
		startAnimator();
	}
	
	@Override
	public void stop() {
		stopAnimator();
	}
	
	@Override
	public boolean isRunning() {
		return isAnimating;
	}
	
	@Override
	public void setAlpha(int alpha) {
		//do nothing
	}
	
	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		//do nothing
	}
	
	@Override
	public int getOpacity() {
		// Petals are partly transparent and leave most of the bounds empty.
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public void draw(@NonNull Canvas canvas) {
		Rect rect = getBounds();
		
		final int width = rect.width();
		final int height = rect.height();
		// Example: width 126 gives stroke 6 and maxLength (126 / 2) * 0.54 = 34.02, truncated to
		// 34.
		final int strokeWidth = Math.max(2, width / 20); //从尺寸算出线宽
		final int endLineRadius = strokeWidth;
		final int startLineRadius = endLineRadius;
		final int maxLength = (int) (width / 2 * 0.54f); //从尺寸算出花瓣最大长度
		
		// Positions use only the width and height, so bounds.left and bounds.top are not added.
		final int centerX = width / 2, centerY = height / 2;
		
		canvas.save();
		// Rotates about the centre: the start location places the first petal, and mRotateDegrees
		// adds the spin.
		canvas.rotate(mStartLocation + mRotateDegrees, centerX, centerY);
		
		int total = (int) (mPercent * PETALS_NUMBER);
		for (int i = 0; i < total; ++i) {
			mPath.reset();
			
			// Each petal is a horizontal bar ending at the right edge; for a 126x126 bound it
			// spans x 86..120 and y 57..69, and rotation places the others.
			int topY = centerY - endLineRadius;
			int bottomY = centerY + startLineRadius;
			int leftX = width - maxLength - startLineRadius;
			int rightX = width - endLineRadius;
			
			// Pre-Lollipop path uses the reusable RectF and radii array, so draw allocates nothing
			// per petal.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				mPath.addRoundRect(leftX, topY, rightX, bottomY, startLineRadius, endLineRadius, Path.Direction.CW);
			else
				mPath.addRoundRect(getRectF(leftX, topY, rightX, bottomY), getRadii(endLineRadius), Path.Direction.CW);
			
			//计算透明度
			float alphaRate = 0.7f * ((mIndexOffset + i) % PETALS_NUMBER) / PETALS_NUMBER + 0.3f;
			// Rank 0..11 maps to a rate of 0.3..0.94, so rank 0 gives alpha 76 and rank 11 gives
			// 0.9417 * 255 = 240.
			mPaint.setAlpha((int) (alphaRate * 255));
			
			//每个花瓣旋转一格
			if (i != 0) {
				// Rotations accumulate inside save/restore, so petal i sits i * 30 degrees past
				// the first.
				canvas.rotate((float) 360 / PETALS_NUMBER, centerX, centerY);
			}
			canvas.drawPath(mPath, mPaint);
		}
		
		canvas.restore();
	}
	
	/**
	 * Returns the same RectF each time, so its contents are only valid until the next call.
	 */
	private RectF getRectF(float left, float top, float right, float bottom) {
		if (mRectF == null) {
			mRectF = new RectF();
		}
		mRectF.left = left;
		mRectF.top = top;
		mRectF.right = right;
		mRectF.bottom = bottom;
		return mRectF;
	}
	
	/**
	 * Fills all eight entries (x and y radius for four corners) with one radius.
	 */
	private float[] getRadii(@FloatRange(from = 0.0f) float radius) {
		if (mRadii == null) {
			mRadii = new float[8];
		}
		
		for (int i = 0; i < mRadii.length; i++) {
			mRadii[i] = radius;
		}
		return mRadii;
	}
	
	public void setIntrinsicSize(int size) {
		mIntrinsicSize = size;
	}
	
	/**
	 * Square: width and height both return mIntrinsicSize.
	 */
	@Override
	public int getIntrinsicWidth() {
		return mIntrinsicSize;
	}
	
	@Override
	public int getIntrinsicHeight() {
		return mIntrinsicSize;
	}
	
	private int dp2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 42 dp at density 1.5 is 63.5 truncated to 63, and 24 dp at
		// density 2 gives 48.
		return (int) (dp * scale + 0.5f);
	}
}
