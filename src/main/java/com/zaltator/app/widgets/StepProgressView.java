/*
 * Draws a circular progress ring inside a RelativeLayout, with a step icon, a value text and a
 * percentage label in its centre. Attributes read once at construction set sizes, colours, start
 * angle and initial progress, and then configure the paints. onSizeChanged works out the square
 * ring geometry and the sweep gradient, and onDraw reads that state on every frame. Progress and
 * value changes only store the new state and request a redraw. The progress setter is also the
 * target of the animated path.
 */
package com.zaltator.app.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.graphics.CircleF;
import app.ralnovan.assistant.utils.DimensionUtils;

import com.shirajo.ctfit.R;

/**
 * 计步进度环.
 */
public class StepProgressView extends RelativeLayout {

    private static final String TAG = "StepProgressView";
    public static final int DEFAULT_BAR_WIDTH = 20; // dp
    public static final int ANGLE_90 = 90;

    /**
     * Four colours spread evenly around the sweep gradient; the last one is also the paint's plain
     * colour, which shows whenever the shader is removed.
     */
    private static final int[] sARC_COLORS = new int[]{0xff00fd47, 0xff256dff, 0xfff8be0d, 0xffff0618};
    private SweepGradient mSweepGradient; // 进度渐变颜色

    private int mBarWidth;
    private int mVerticalSpaceInPx = 0;
    private int mLabelTextSizeInPx = -1;
    private int mLabelTextColor = Color.WHITE;

    private CharSequence mValue = null; // 值
    private int mValueTextSizeInPx = -1;
    private int mValueTextColor = Color.WHITE;

    private CharSequence mLabel; // 标签
    private Paint mTextPaint = new Paint();

    private Drawable mDrawable = null; // 底部ICON
    private Drawable mStepDrawable; // 步数ICON
    private ImageView mIconImageView; // 底部ICON

    private int mStartAngle = ANGLE_90;
    private CircleF mCircleF = new CircleF();
    private RectF mRectF = new RectF();
    private Paint mTrackPaint = new Paint(); // 默认的圆环
    private Paint mTintPaint = new Paint(); // 进度圆环
    private boolean mTrackEnable = false;
    private int mTrackColor = Color.LTGRAY;

    /**
     * Negative values are clamped to 0 by setProgress. Values above 1 sweep more than 360 degrees
     * and switch the ring to a solid colour.
     */
    private float mProgress = 0; // 进度，大于1显示整个圆环

    public StepProgressView(Context context) {
        super(context);
        initWithAttrs(null, 0);
    }

    public StepProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(attrs, 0);
    }

    public StepProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWithAttrs(attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StepProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWithAttrs(attrs, defStyleAttr);
    }

    private void initWithAttrs(@Nullable AttributeSet attrs, int defStyleAttr) {
        // A ViewGroup skips onDraw by default, so without this the ring and texts would never be
        // painted.
        setWillNotDraw(false);

        // 初始化子视图
        initSubviews();

        mBarWidth = DimensionUtils.dp2px(getContext(), DEFAULT_BAR_WIDTH);
        mVerticalSpaceInPx = DimensionUtils.dp2px(getContext(), 20);
        mLabelTextSizeInPx = DimensionUtils.dp2px(getContext(), 15);
        mValueTextSizeInPx = DimensionUtils.dp2px(getContext(), 20);

        // 默认图片
        mStepDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_step);

        // The layout preview shows a three-quarter ring, because no real progress is set there.
        if (isInEditMode()) {
            mProgress = 0.75f;
        }

        if (null != attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StepProgressView, defStyleAttr, 0);
            final int n = a.getIndexCount();
            // Switches on the raw styleable indices; index 5 is not handled here and is read
            // separately after the loop.
            for (int i = 0; i < n; i ++) {
                int attr = a.getIndex(i);
                switch (attr) {

                    case 0:
                        mBarWidth = a.getDimensionPixelOffset(attr, mBarWidth);
                        break;

                    case 1:
                        mDrawable = a.getDrawable(attr);
                        break;

                    case 2:
                        mLabel = a.getText(attr);
                        break;

                    case 3:
                        mLabelTextColor = a.getColor(attr, mLabelTextColor);
                        break;

                    case 4:
                        mLabelTextSizeInPx = a.getDimensionPixelSize(attr, mLabelTextSizeInPx);
                        break;

                    case 6:
                        mStartAngle = a.getInt(attr, mStartAngle);
                        break;

                    case 7:
                        mTrackColor = a.getColor(attr, mTrackColor);
                        break;

                    case 8:
                        mTrackEnable = a.getBoolean(attr, mTrackEnable);
                        break;

                    case 9:
                        mValue = a.getText(attr);
                        break;

                    case 10:
                        mValueTextColor = a.getColor(attr, mValueTextColor);
                        break;

                    case 11:
                        mValueTextSizeInPx = a.getDimensionPixelSize(attr, mValueTextSizeInPx);
                        break;

                    case 12:
                        mVerticalSpaceInPx = a.getDimensionPixelOffset(attr, mVerticalSpaceInPx);
                        break;

                    default:
                        break;
                }

            }

            // 进度
            if (a.hasValue(5)) {
                mProgress = a.getFloat(5, 0);
            }

            a.recycle();
        }

        // Paints are configured after the attributes are read, so an XML bar width or track colour
        // takes effect.
        mTrackPaint.setAntiAlias(true);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(mBarWidth);
        mTrackPaint.setColor(mTrackColor);

        mTintPaint.setAntiAlias(true);
        mTintPaint.setStyle(Paint.Style.STROKE);
        mTintPaint.setStrokeWidth(mBarWidth);
        mTintPaint.setColor(sARC_COLORS[3]);

        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void initSubviews() {
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without explicit params wrap their content instead of getting
        // RelativeLayout's default.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public synchronized float getProgress() {
        return mProgress;
    }

    public synchronized void setProgress(float progress) {
        // Clamps below zero, so -0.2 stores 0. postInvalidate lets this run off the UI thread,
        // including from the animator.
        mProgress = progress < 0 ? 0 : progress;

        postInvalidate();
    }

    public synchronized void setProgress(@FloatRange(from=0.0) float progress, boolean animate) {
        if (animate) {
            // The animator calls setProgress(float) through the "progress" property name, and it
            // restarts from 0 on every call rather than from the current value.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", 0, progress);
            animator.setDuration(800);
            animator.start();
        } else {
            setProgress(progress);
        }
    }

    public void setSteps(int steps) {
        String value = Integer.toString(steps);
        setValue(value);
    }

    public void setValue(CharSequence value) {
        // Compares references, so an equal string in a new object still triggers a redraw.
        if (mValue != value) {
            mValue = value;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Returns early when there is no icon view or the view has no drawable, leaving any icon
        // unpositioned.
        if (mIconImageView == null || mIconImageView.getDrawable() == null) {
            return;
        }

        // 圆弧位置重新布局ImageView
        int layoutHalf = mBarWidth / 2;
        float angleFraction = mStartAngle + mProgress * 360;
        // Adds the angle that half the bar width subtends at the radius, so the icon sits just
        // past the arc's end. For example, a start of 90 and progress 0.5 give 270 plus that
        // offset.
        float angle = angleFraction + (float) Math.toDegrees(Math.asin(layoutHalf / mCircleF.radius));

        int x = (int) mCircleF.xWithAngle(angle);
        int y = (int) mCircleF.yWithAngle(angle);
        mIconImageView.layout(x - layoutHalf, y - layoutHalf, x + layoutHalf, y + layoutHalf);

        mIconImageView.setRotation(angle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Forces a square using the shorter side. For w=300 and h=400, both become 300, and super
        // receives the squared size.
        if (w != h) {
            w = Math.min(w, h);
            h = w;
        }
        super.onSizeChanged(w, h, oldw, oldh);

        // Strokes are centred on their path, so the oval is inset by half the bar width to keep
        // the ring inside the bounds. With w=300 and mBarWidth=60, the rect runs from 30 to 270,
        // the centre is 150 and the radius is 120.
        mRectF.set(mBarWidth / 2, mBarWidth / 2, w - mBarWidth / 2, h - mBarWidth / 2);
        mCircleF.centerX = mCircleF.centerY = w / 2;
        mCircleF.radius = w / 2 - mBarWidth / 2;

        // Any old gradient is dropped because its centre belongs to the previous size.
        if (mSweepGradient != null) {
            mSweepGradient = null;
            mTintPaint.setShader(null);
        }

        if (mSweepGradient == null && w > 0) {
            mSweepGradient = new SweepGradient(mCircleF.centerX, mCircleF.centerY, sARC_COLORS, null);
            Matrix matrix = new Matrix();
            mSweepGradient.getLocalMatrix(matrix);
            // A sweep gradient starts at 3 o'clock, so rotating it by the start angle makes the
            // first colour begin where the arc begins.
            matrix.setRotate(mStartAngle, mCircleF.centerX, mCircleF.centerY);
            mSweepGradient.setLocalMatrix(matrix);
            mTintPaint.setShader(mSweepGradient);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mTrackEnable) { // 底线
            canvas.drawCircle(mCircleF.centerX, mCircleF.centerY, mCircleF.radius, mTrackPaint);
        }

        // 绘制进度圆环
        if (mProgress > 1) {
            mTintPaint.setShader(null);
        } else {
            mTintPaint.setShader(mSweepGradient);
        }

        // Angles run clockwise from 3 o'clock, so a start angle of 90 begins at the bottom.
        // Progress 0.25 sweeps 90 degrees.
        canvas.drawArc(mRectF, mStartAngle, mProgress * 360, false, mTintPaint);

        // 绘制里面的图标
        if (mStepDrawable != null) {

            int left = (int) (mCircleF.centerX - mStepDrawable.getIntrinsicWidth() / 2);
            // The icon sits above the centre, with its bottom edge mVerticalSpaceInPx above the
            // centre line.
            int top = (int) (mCircleF.centerY - mVerticalSpaceInPx - mStepDrawable.getIntrinsicHeight());
            int right = left + mStepDrawable.getIntrinsicWidth();
            int bottom = top + mStepDrawable.getIntrinsicHeight();
            mStepDrawable.setBounds(left, top, right, bottom);

            mStepDrawable.draw(canvas);
        }

        // The percentage label is drawn only when a value text is present.
        if (!TextUtils.isEmpty(mValue)) {
            mTextPaint.setColor(mValueTextColor);
            mTextPaint.setTextSize(mValueTextSizeInPx);
            // Placing the baseline half a text size below the centre roughly centres the value
            // vertically.
            canvas.drawText(mValue, 0, mValue.length(), mCircleF.centerX, mCircleF.centerY + mValueTextSizeInPx / 2, mTextPaint);

            mTextPaint.setColor(mLabelTextColor);
            mTextPaint.setTextSize(mLabelTextSizeInPx);
            // The label baseline sits one vertical space plus one value text size below the
            // centre, which puts it under the value.
            float y = mCircleF.centerY + mVerticalSpaceInPx + mValueTextSizeInPx;
            canvas.drawText(getProgressText(), mCircleF.centerX, y, mTextPaint);
        }
    }

    private String getProgressText() {
        // Rounds to a whole percent, so 0.756 gives "76%". Values above 1 give figures over 100,
        // such as 1.2 giving "120%".
        return String.format("%.0f%%", mProgress*100);
    }

    /**
     * 计算角度的余弦，结果未被使用
     * @param angle 角度
     */
    private void xWithAngle(double angle) {
        double cos = Math.cos(Math.toRadians(angle)); // 余弦
    }

}
