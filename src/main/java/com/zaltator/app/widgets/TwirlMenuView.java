/*
 * Draws a ring of menu titles that the user spins by dragging along it, with the first child view
 * laid out inside the ring. Touch points become angles around the ring's center. Moves add to a
 * shared rotation. On release the rotation either keeps spinning as a fling or eases to the
 * nearest multiple of the per-item sweep, and both run through animators that feed the same
 * rotation setter. Every rotation change reselects the item whose center lies within half a sweep
 * of the top and reports it to the listener. Taps on the ring press and click items, and tapping a
 * different item animates it to the top.
 */
package com.zaltator.app.widgets;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.graphics.CircleF;
import app.ralnovan.assistant.utils.DimensionUtils;

import com.zaltator.app.assistant.ASAnimatorListenerAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Angles follow the canvas convention: degrees clockwise from the positive x axis, with y pointing
 * down. So 270 (the same as -90) is the top of the ring, which acts as the selection indicator.
 */
public class TwirlMenuView extends ViewGroup {

    private static final int TOP_DEGREES = -90;
    /**
     * Ring stroke width in dp, converted to pixels in init().
     */
    private static final int DEFAULT_TWIRL_WIDTH = 80;
    /**
     * Base stroke color of the ring; once the radial gradient is set as the shader in
     * onSizeChanged, only this color's alpha still affects the ring.
     */
    private static final int TRANSLUCENT = 0x77777777;

    /**
     * States passed to the listener: NORMAL once a rotation comes to rest, PRESSED while the
     * finger drags, ANIMATED on each frame of a select, fling or settle animation.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PRESSED = 1;
    public static final int STATE_ANIMATED = 2;


    private static final String TAG = "TwirlMenuView";
    private final RectF mRectF = new RectF();
    private final CircleF mOutCircle = new CircleF();
    private RadialGradient mRadialGradient;
    private int mTwirlWidth = 0;
    private Paint mTwirlPaint;
    private final Paint mMenuTextPaint = new Paint();
    private int mMenuTextSize = DimensionUtils.sp2px(getContext(), 17);
    private ValueAnimator mSettleAnimator;
    private ValueAnimator mFlingAnimator;
    private ValueAnimator mSelectkAnimator;
    private ArrayList<MenuItem> mMenuItems;
    /**
     * Degrees per item: 360 divided by the item count with integer division, e.g. 5 items give 72.
     */
    private int mSweepAngle = 0;
    /**
     * Current rotation, added to every item's start angle and kept within [-360, 360] by
     * ensureRotatedAngle.
     */
    private double mRotatedAngle = 0;
    /**
     * Angle of the previous touch point, used to compute the per-move delta.
     */
    private double mLastTouchedAngle;
    private View mCenterView = null;
    private final RectF mCenterRectF = new RectF();
    private boolean mIsBeingDragged = false;
    /**
     * Total signed degrees dragged since ACTION_DOWN; divided by the gesture time on release to
     * get the fling velocity.
     */
    private double mRotatedSum;
    /**
     * Index of the item last reported as selected; updated by notifyItemSelected.
     */
    private int mCurrentSelectedItem = 0;
    private OnMenuItemSelectedListener mOnMenuItemSelectedListener = null;

    public TwirlMenuView(Context context) {
        super(context);
        init();
    }

    public TwirlMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwirlMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @TargetApi(21)
    public TwirlMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // ViewGroup sets willNotDraw by default, so onDraw would not run without this.
        setWillNotDraw(false);
        mTwirlWidth = DimensionUtils.dp2px(getContext(), DEFAULT_TWIRL_WIDTH);
        mTwirlPaint = new Paint();
        mTwirlPaint.setAntiAlias(true);
        mTwirlPaint.setStyle(Paint.Style.STROKE);
        mTwirlPaint.setStrokeWidth(mTwirlWidth);
        mTwirlPaint.setColor(TRANSLUCENT);

        mMenuTextPaint.setTextAlign(Paint.Align.CENTER);
        mMenuTextPaint.setTextSize(mMenuTextSize);

        // Only in the layout editor, five mock items are created so the ring shows titles. Item 0
        // starts at -90 - 36 = -126, normalized to 234, so its center sits at 270, the top.
        if (isInEditMode()) {
            String[] mockMenus = {
                    "Menu 1",
                    "Menu 2",
                    "Menu 3",
                    "Menu 4",
                    "Menu 5"
            };
            mMenuItems = new ArrayList<>();
            mSweepAngle = 360 / mockMenus.length;
            for (int i = 0; i < mockMenus.length; i++) {
                MenuItem item = new MenuItem(i);
                item.title = mockMenus[i];
                item.mStartAngle = ensureAnglePosition(TOP_DEGREES - mSweepAngle / 2 + mSweepAngle * i);
                mMenuItems.add(item);
            }
        }
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        this.mOnMenuItemSelectedListener = listener;
    }

    /**
     * Null or empty titles are ignored. Each item's index is its position in the list, and every
     * addition recomputes the sweep and start angles of all items.
     */
    public void addMenuItem(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (mMenuItems == null) {
            mMenuItems = new ArrayList<>();
        }
        int i = mMenuItems.size();
        MenuItem item = new MenuItem(i);
        item.title = title;
        mMenuItems.add(item);
        onMenusChanged();
    }

    /**
     * Item i starts half a sweep before the top plus i sweeps, so item 0 is centered at the top at
     * zero rotation. For example, 4 items give a sweep of 90, and item 1 starts at -90 - 45 + 90 =
     * -45, normalized to 315. Needs at least one item, which addMenuItem ensures before calling.
     */
    private void onMenusChanged() {
        mSweepAngle = 360 / mMenuItems.size();
        for (int i = 0; i < mMenuItems.size(); i++) {
            MenuItem item = mMenuItems.get(i);
            item.setSelected(i == mCurrentSelectedItem);
            item.mStartAngle = ensureAnglePosition(TOP_DEGREES - mSweepAngle / 2 + mSweepAngle * i);
        }
        postInvalidate();
    }

    /**
     * Takes the first child the first time one exists and keeps it, and clears it when there are
     * no children. Only this child is measured and laid out.
     */
    private void ensureCenterView() {
        if (mCenterView == null && getChildCount() > 0) {
            mCenterView = getChildAt(0);
        } else if (getChildCount() == 0) {
            mCenterView = null;
        }
    }

    /**
     * Rotates the tapped item to the top the shorter way. Centers between 90 and 270 (the left
     * half) need a positive, clockwise rotation, and others need a negative one. A center at 198
     * gives 270 - 198 = 72 and rotates by +72; a center at 342 gives 342 - 270 = 72 and rotates by
     * -72. Tapping the already selected item only fires onMenuItemReselected.
     */
    private void onItemClicked(@NonNull MenuItem item) {
        if (item.mIndex != mCurrentSelectedItem) {
            double angle = item.getCenterAngle();
            double theIndicated = includedAngleToIndicator(angle);
            if (angle > 90 && angle < 270) {
                animateToSelectedItem((float) theIndicated);
            } else {
                animateToSelectedItem(-(float) theIndicated);
            }
        } else {
            if (mOnMenuItemSelectedListener != null) {
                mOnMenuItemSelectedListener.onMenuItemReselected(mCurrentSelectedItem);
            }
        }
    }

    /**
     * Animates the rotation from its current value by offset over 300 ms. The animator is created
     * once and reused, with setFloatValues replacing its range on each call. Each frame goes
     * through setRotatedAngle, which reports the item at the top as ANIMATED. The end callback
     * then reports that item once more as NORMAL unless isCanceled() is true.
     */
    private void animateToSelectedItem(float offset) {
        float[] floatArray = new float[2];
        floatArray[0] = (float) mRotatedAngle;
        floatArray[1] = (float) (mRotatedAngle + offset);
        if (mSelectkAnimator == null) {
            mSelectkAnimator = new ValueAnimator();
            mSelectkAnimator.setDuration(300);
            mSelectkAnimator.setInterpolator(new DecelerateInterpolator());
            mSelectkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    setRotatedAngle(value, true);
                }
            });
            mSelectkAnimator.addListener(new ASAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!isCanceled()) {
                        notifyItemSelected(mCurrentSelectedItem, STATE_NORMAL);
                    }
                }
            });
        }
        mSelectkAnimator.setFloatValues(floatArray);
        mSelectkAnimator.start();
    }

    /**
     * Stores the new index before calling the listener. This runs on every rotation frame, so
     * currentSelected often equals lastSelected.
     */
    private void notifyItemSelected(int currentSelected, @RotationState int state) {
        int lastSelected = mCurrentSelectedItem;
        mCurrentSelectedItem = currentSelected;
        Log.i(TAG, "notifyItemSelected: unselected = " + lastSelected + ", selected = " + currentSelected + ", state = " + state);
        if (mOnMenuItemSelectedListener != null) {
            mOnMenuItemSelectedListener.onMenuItemSelected(mCurrentSelectedItem, lastSelected, state);
        }
    }

    /**
     * The hit band is the ring's stroke: the circle radius plus or minus half the stroke width.
     * With the radius set in onSizeChanged, this spans from rX - mTwirlWidth to rX from the
     * center.
     */
    private boolean isRingTouched(float x, float y) {

        double d = mOutCircle.distanceToCenter(x, y);

        return d >= mOutCircle.radius - mTwirlWidth / 2 && d <= mOutCircle.radius + mTwirlWidth / 2;
    }

    /**
     * An item is selected when its center lies within half a sweep of the top. With a sweep of 72,
     * a center at 300 is 30 away and counts, while one at 310 is 40 away and does not.
     */
    private boolean isMenuItemSelected(@NonNull MenuItem item) {
        double a = ensureAnglePosition(item.getCenterAngle());
        double theIndicated = includedAngleToIndicator(a);
        return theIndicated <= mSweepAngle / 2;
    }


    /**
     * Dragging starts only when the pointer is on the ring and a single move turns more than one
     * degree. Once set, the flag stays until the finger lifts or the gesture is cancelled, even if
     * the pointer leaves the ring.
     */
    private void startDragging(double angle, float x, float y) {
        Log.d(TAG, "startDragging: angleOffset = " + angle);
        if (!mIsBeingDragged && isRingTouched(x, y) && Math.abs(angle) > 1) {
            mIsBeingDragged = true;
        }
    }

    /**
     * Normalizes and stores the rotation, then updates each item's selected flag. Each item within
     * half a sweep of the top is reported with a state chosen by the caller: ANIMATED for animator
     * frames, otherwise PRESSED while dragging and NORMAL when not.
     */
    private void setRotatedAngle(double sweepAngle, boolean animation) {
        mRotatedAngle = ensureRotatedAngle(sweepAngle);
        for (MenuItem item : mMenuItems) {
            if (isMenuItemSelected(item)) {
                item.setSelected(true);
                if (animation) {
                    notifyItemSelected(item.mIndex, STATE_ANIMATED);
                } else {
                    if (mIsBeingDragged) {
                        notifyItemSelected(item.mIndex, STATE_PRESSED);
                    } else {
                        notifyItemSelected(item.mIndex, STATE_NORMAL);
                    }
                }
            } else {
                item.setSelected(false);
            }
        }
        invalidate();
    }

    /**
     * Velocity is in degrees per second, and a fling too weak to last 100 ms goes straight to
     * snapping. Otherwise the animator runs the velocity down to zero over the computed duration.
     * Each frame adds a thirty-third of the current value to the rotation, so the steps shrink as
     * it slows. The end callback snaps to an item boundary unless cancelled.
     */
    private void onFling(double velocity) {
        int duration = computeFlingDuration(Math.abs(velocity));
        if (duration < 100) {
            onRotateFinish();
            return;
        }
        if (mFlingAnimator == null) {
            mFlingAnimator = new ValueAnimator();
            mFlingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    float newAngle = (float) (mRotatedAngle + value / 33);
                    setRotatedAngle(newAngle, true);
                }
            });
            mFlingAnimator.addListener(new ASAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCanceled()) {
                        onRotateFinish();
                    }
                }
            });
        }
        mFlingAnimator.setDuration(duration);
        mFlingAnimator.setFloatValues((float) velocity, 0);
        mFlingAnimator.start();
    }

    // Snaps the rotation to the nearest item boundary.
    private void onRotateFinish() {
        // Truncated to whole degrees so the modulo math works on ints. Java's % keeps the
        // dividend's sign, so res is negative for negative rotations.
        int rotateAngle = (int) ensureRotatedAngle(mRotatedAngle);
        int res = rotateAngle % mSweepAngle;
        int remain = Math.abs(res);
        if (remain == 0) {
            notifyItemSelected(mCurrentSelectedItem, STATE_NORMAL);
            return;
        }
        int end;
        // Rounds to the nearest multiple of the sweep on either side. With a sweep of 72, 100
        // gives res 28 and ends at 72, and 110 gives res 38 and ends at 144. Likewise, -100 gives
        // res -28 and ends at -72, and -110 gives remain 38 and ends at -110 + 38 - 72 = -144.
        if (rotateAngle < 0) {
            if (remain > mSweepAngle / 2) {
                end = rotateAngle + remain - mSweepAngle;
            } else {
                end = rotateAngle - res;
            }
        } else {
            if (res > mSweepAngle / 2) {
                end = rotateAngle + (mSweepAngle - res);
            } else {
                end = rotateAngle - res;
            }
        }
        if (remain < 1) {
            setRotatedAngle(ensureRotatedAngle(end), false);
        } else {
            // Eases from the truncated angle to the boundary over 300 ms using int values. Each
            // frame is an ANIMATED rotation, and the end reports NORMAL unless cancelled.
            if (mSettleAnimator == null) {
                mSettleAnimator = new ValueAnimator();
                mSettleAnimator.setDuration(300);
                mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        setRotatedAngle(value, true);
                    }
                });
                mSettleAnimator.addListener(new ASAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isCanceled()) {
                            notifyItemSelected(mCurrentSelectedItem, STATE_NORMAL);
                        }
                    }
                });
            }
            mSettleAnimator.setIntValues(rotateAngle, end);
            mSettleAnimator.start();
        }
    }

    /**
     * Forwards an angle and action to every item, and each item decides whether it is hit or
     * should click. This private overload takes an angle, not a MotionEvent.
     */
    private void dispatchTouchEvent(double angle, int action) {
        for (MenuItem item : mMenuItems) {
            item.onTouched(angle, action);
        }
    }


    /**
     * Checks both isStarted and isRunning so that any started animator is cancelled, whether or
     * not it is running yet.
     */
    private void cancelAllAnimation() {
        if (mSettleAnimator != null && (mSettleAnimator.isRunning() || mSettleAnimator.isStarted())) {
            mSettleAnimator.cancel();
        }
        if (mFlingAnimator != null && (mFlingAnimator.isStarted() || mFlingAnimator.isRunning())) {
            mFlingAnimator.cancel();
        }
        if (mSelectkAnimator != null && (mSelectkAnimator.isStarted() || mSelectkAnimator.isRunning())) {
            mSelectkAnimator.cancel();
        }
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // With no items there is nothing to rotate or hit, so the default View handling applies.
        if (mMenuItems == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();

        // Any new finger stops a running select, fling or settle, so the ring freezes where the
        // touch lands.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            cancelAllAnimation();
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // reset to unsettled state
                mIsBeingDragged = false;
                // reset sum
                mRotatedSum = 0;
                // store current touched point
                float x = event.getX();
                float y = event.getY();

                // Event x and y are relative to this view, which matches the circle's center
                // coordinates.
                mLastTouchedAngle = calcPointAngle(event.getX(), event.getY());
                if (isRingTouched(x, y)) {
                    dispatchTouchEvent(mLastTouchedAngle, MotionEvent.ACTION_DOWN);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float newX = event.getX();
                float newY = event.getY();
                double currentAngle = calcPointAngle(newX, newY);
                double offset = currentAngle - mLastTouchedAngle;
                // atan2 jumps from 180 to -180 on the left side, so the delta is wrapped. Moving
                // from 179 to -179 gives -358, corrected to +2.
                if (offset > 180) offset -= 360; else if (offset < -180) offset += 360;
                mLastTouchedAngle = currentAngle;
                // The drag check runs before the rotation step, so the move that starts dragging
                // also rotates.
                startDragging(offset, newX, newY);
                // rotate view
                if (mIsBeingDragged) {
                    mRotatedSum += offset;
                    double newAngle = mRotatedAngle + offset;
                    setRotatedAngle(newAngle, false);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // The velocity uses the total dragged angle over the whole gesture time, not
                    // just the last moves. For example, 90 degrees in 300 ms gives 300 degrees per
                    // second, above the 250 fling threshold.
                    long dur = event.getEventTime() - event.getDownTime();
                    double velocity = (mRotatedSum / dur) * 1000;
                    if (Math.abs(velocity) > 250) {
                        onFling(velocity);
                    } else {
                        onRotateFinish();
                    }
                    // After a drag, pressed items are cancelled, so a drag never ends in a click.
                    mIsBeingDragged = false;
                    dispatchTouchEvent(mLastTouchedAngle, MotionEvent.ACTION_CANCEL);
                } else {
                    // A tap clicks only when the finger lifts on the ring, and only items pressed
                    // on ACTION_DOWN then perform their click.
                    if (action == MotionEvent.ACTION_UP && isRingTouched(event.getX(), event.getY())) {
                        dispatchTouchEvent(mLastTouchedAngle, MotionEvent.ACTION_UP);
                    } else {
                        dispatchTouchEvent(mLastTouchedAngle, MotionEvent.ACTION_CANCEL);
                    }
                }
                break;
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ensureCenterView();
        if (mCenterView != null) {
            // mCenterRectF is filled in onSizeChanged; before the first size change it is empty,
            // and the child is measured at 0 by 0.
            int cW = (int) (mCenterRectF.right - mCenterRectF.left);
            int cH = (int) (mCenterRectF.bottom - mCenterRectF.top);
            mCenterView.measure(MeasureSpec.makeMeasureSpec(cW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cH, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureCenterView();
        if (mCenterView != null) {
            // Only the center child is laid out, into the square inset by the ring's width.
            mCenterView.layout((int) mCenterRectF.left, (int) mCenterRectF.top, (int) mCenterRectF.right, (int) mCenterRectF.bottom);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The ring geometry uses the smaller side while the view keeps its real size. On a
        // non-square view the ring therefore sits in the top-left square; for example, 600 by 800
        // puts the center at (300, 300).
        if (w != h) {
            int minSide = Math.min(w, h);
            w = h = minSide;
        }
        super.onSizeChanged(w, h, oldw, oldh);
        int rX = w / 2;
        int rY = h / 2;
        // The gradient is built once, on the first size change. Its stops fade the ring from white
        // at the inner edge to light gray at its middle and back to white at the outer edge. For
        // example, rX 300 and stroke 240 give stops 0.2, 0.6 and 1.
        if (mRadialGradient == null) {
            float startF = (rX - mTwirlWidth / 2) / (float) rX;
            mRadialGradient = new RadialGradient(rX, rY, rX,
                    new int[]{Color.WHITE, Color.LTGRAY, Color.WHITE},
                    new float[]{(rX - mTwirlWidth) / (float) rX, startF, 1},
                    Shader.TileMode.CLAMP);
            mTwirlPaint.setShader(mRadialGradient);
        }
        mOutCircle.centerX = rX;
        mOutCircle.centerY = rY;
        // Centering the stroke on rX - mTwirlWidth / 2 puts its outer edge at rX, the edge of the
        // square.
        mOutCircle.radius = rX - mTwirlWidth / 2;

        // Inset by the full stroke width, this rect bounds the ring's inner edge. Titles are drawn
        // along its arcs, and the center child fills it.
        mRectF.set(mTwirlWidth, mTwirlWidth, w - mTwirlWidth, h - mTwirlWidth);
        mCenterRectF.set(mRectF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(mOutCircle.centerX, mOutCircle.centerY, mOutCircle.radius, mTwirlPaint);

        if (mMenuItems != null) {
            for (MenuItem item : mMenuItems) {
                item.onDraw(canvas, mMenuTextPaint);
            }
        }
    }

    /**
     * Returns degrees in (-180, 180], with 0 to the right and 90 straight down because screen y
     * grows downward.
     */
    private double calcPointAngle(double x, double y) {
        double theRadians = Math.atan2(y - mOutCircle.centerY, x - mOutCircle.centerX);
        return Math.toDegrees(theRadians);
    }

    /**
     * Divides the speed by 1.0666 per 30 ms step until it reaches 20. A speed of 250 needs 40
     * steps, or 1200 ms. Speeds up to about 24 finish within three steps, under the 100 ms cutoff
     * in onFling.
     */
    private int computeFlingDuration(double initVelocity) {
        int duration = 0;
        while (initVelocity > 20) {
            initVelocity /= 1.0666;
            duration += 30;
        }
        return duration;
    }

    /**
     * Folds into [0, 360]; 360 itself is left as is.
     */
    private double ensureAnglePosition(double angle) {
        while (angle < 0) {
            angle += 360.0;
        }

        while (angle > 360) {
            angle -= 360;
        }

        return angle;
    }

    /**
     * Keeps the sign and folds only into [-360, 360], so the rotation direction survives for
     * onRotateFinish.
     */
    private double ensureRotatedAngle(double angle) {
        while (angle < -360) {
            angle += 360.0;
        }

        while (angle > 360) {
            angle -= 360;
        }
        return angle;
    }

    /**
     * Returns the shorter distance in degrees, 0 to 180, between an angle in [0, 360] and the top
     * at 270. For example, 240 and 300 both give 30, and 60 gives 150.
     */
    private double includedAngleToIndicator(double sourceAngle) {
        double includedAngle;
        if (sourceAngle < 270 && sourceAngle > 90) {
            includedAngle = 270 - sourceAngle;
        } else {
            includedAngle = sourceAngle - 270;
            if (includedAngle < 0) {
                includedAngle += 360;
            }
        }

        return includedAngle;
    }

    @IntDef({STATE_NORMAL, STATE_PRESSED, STATE_ANIMATED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RotationState {
    }


    public interface OnMenuItemSelectedListener {
        /**
         * Both arguments are item indices; see notifyItemSelected for when they are equal.
         */
        void onMenuItemSelected(int currentSelected, int lastSelected, @RotationState int state);

        void onMenuItemReselected(int currentSelected);
    }


    /**
     * Holds each item's angle, text and touch state. Its angle methods read the outer view's
     * rotation and sweep, so the results depend on this view's current state.
     */
    public class MenuItem {
        final int mIndex;
        String title;
        int textColor = Color.WHITE;
        double mStartAngle;
        final Path path = new Path();
        boolean isSelected = false;
        boolean mPressed = false;

        public MenuItem(int index) {
            mIndex = index;
        }

        /**
         * Start angle plus the current rotation, folded into [0, 360].
         */
        double getAnglePosition() {
            return ensureAnglePosition(mStartAngle + mRotatedAngle);
        }

        double getCenterAngle() {
            return ensureAnglePosition(getAnglePosition() + mSweepAngle / 2);
        }

        /**
         * Returns 1 when the item's center is exactly at the top, falling linearly to 0 half a
         * sweep away. With a sweep of 72, a center 18 degrees off gives 1 - 36 / 72 = 0.5. Values
         * below a tiny epsilon, including negative ones, become 0.
         */
        float calcPercent() {
            double a = ensureAnglePosition(getCenterAngle());
            double theIndicated = includedAngleToIndicator(a);
            double v = 1 - (theIndicated * 2 / mSweepAngle);
            if (v < 0.0000000001) {
                v = 0;
            }
            return (float) v;
        }

        int getTextColor() {
            if (isSelected) {
                // Only selected items blend from their text color toward blue as they near the
                // top. A new ArgbEvaluator is made on each call.
                return (Integer) new ArgbEvaluator().evaluate(calcPercent(), textColor, Color.BLUE);
            } else {
                return textColor;
            }
        }

        void setSelected(boolean selected) {
            if (isSelected != selected) {
                isSelected = selected;
            }
        }

        void setPressed(boolean pressed) {
            if (mPressed != pressed) {
                mPressed = pressed;
            }
        }

        void performClick() {
            onItemClicked(this);
        }


        /**
         * The angle is normalized first. ACTION_UP ignores it and clicks only an item pressed on
         * ACTION_DOWN.
         */
        void onTouched(double angle, int touch) {
            angle = ensureAnglePosition(angle);
            if (touch == MotionEvent.ACTION_DOWN) {
                if (containsAngle(angle)) {
                    setPressed(true);
                }
            } else if (touch == MotionEvent.ACTION_CANCEL) {
                setPressed(false);
            } else if (touch == MotionEvent.ACTION_UP) {
                if (mPressed) {
                    performClick();
                    setPressed(false);
                }
            }
        }

        /**
         * Inclusive range check from the start angle to the start plus the sweep, with no wrap
         * past 360.
         */
        boolean containsAngle(double angle) {
            double p = ensureAnglePosition(getAnglePosition());
            return angle <= (p + mSweepAngle) && angle >= p;
        }

        /**
         * The arc is rebuilt on each draw from the current rotation. Center alignment with zero
         * horizontal offset centers the title along the arc. The vertical offset of half the
         * stroke, less half the text size, moves the text outward from the inner edge so it sits
         * around the middle of the ring.
         */
        void onDraw(Canvas canvas, Paint textPaint) {
            textPaint.setColor(getTextColor());
            path.reset();
            path.addArc(mRectF, (float) getAnglePosition(), mSweepAngle);
            canvas.drawTextOnPath(title, path, 0, -mTwirlWidth / 2 + mMenuTextPaint.getTextSize() / 2, textPaint);
        }

    }
}
