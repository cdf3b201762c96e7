/*
 * Lays out a ring menu: a square view group whose child at index 0 sits in the middle and whose
 * added menu items are spaced evenly round a circle, then turned by drag, fling and tap. Touch
 * moves become angle deltas that accumulate in mRotatedAngle through onRotated, which marks the
 * item nearest the top as selected, reports it to the listener and requests a layout. onLayout
 * then places every item from that rotation. On release a fast drag starts the fling animator,
 * otherwise onRotateFinish snaps the rotation to a multiple of the sweep angle. A new touch-down
 * first cancels all three animators.
 */
package com.zaltator.app.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import app.ralnovan.assistant.graphics.CircleF;
import app.ralnovan.assistant.utils.DimensionUtils;

import com.zaltator.app.assistant.ASAnimatorListenerAdapter;
import com.zaltator.app.assistant.SoundEffectHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * 轮盘菜单
 */

public class CircleMenu extends ViewGroup {
    private static final String TAG = "CircleMenu";

    /** 旋转状态：正常 */
    public static final int STATE_NORMAL = 0;
    /** 旋转状态：选中 */
    public static final int STATE_PRESSED = 1;
    /** 旋转状态：动画 */
    public static final int STATE_ANIMATED = 2;

    /**
     * Values passed as rotationState to onMenuItemSelected: PRESSED while a finger drags the ring,
     * ANIMATED for frames of the fling, settle and select animators, and NORMAL otherwise,
     * including when settling or selecting ends uncanceled.
     */
    @IntDef({STATE_NORMAL, STATE_PRESSED, STATE_ANIMATED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RotationState {}

    /** 顶部方向的角度 */
    private static final int TOP_DEGREES = -90;

    /** 半透明颜色 */
    private static final int TRANSLUCENT = 0x77777777;

    /** 默认转盘内轮的厚度 */
    private static final int DEFAULT_TWIRL_WIDTH = 80;

    /** The parameters of the circle */
    private final CircleF mCircleF = new CircleF();

    /** 转盘内轮的厚度 */
    private int mRingWidthInPx = 240;

    /** 中心物体 */
    private View mCenterView = null;

    /** 中心物体的尺寸区域 */
    private final RectF mCenterRectF = new RectF();

    /** 菜单的夹角 */
    private int mSweepAngle = 0;

    /** 是否拖拽 */
    private boolean mIsBeingDragged = false;

    /** 当前你的触摸点角度，因为滑动始终取的是些微的变化，然后再累积在一起 */
    private double mLastTouchedAngle;

    /** 已经旋转的角度 */
    private double mRotatedAngle;

    /** 累积的旋转角度 */
    private double mRotatedSum;

    /** 内部的菜单 */
    private ArrayList<View> mMenuItems = new ArrayList<>();

    /** 选中动画 */
    private ValueAnimator mSelectAnimator;

    /** 飞动的动画 */
    private ValueAnimator mFlingAnimator;

    /** 归位动画 */
    private ValueAnimator mSettleAnimator;

    /** 当前被选中的菜单 */
    private int mCurrentSelectedItem = 0;

    /** 音效处理 */
    private float mSoundEffectAngle = 0.0f; // 偏移角度

    /**
     * Null by default; notifyItemSelected and notifyItemReselected check it, so callbacks are
     * skipped until one is set.
     */
    private OnMenuSelectionChangeListener mOnMenuSelectionChangeListener;

    /**
     * When true, onInterceptTouchEvent and onTouchEvent return true at once, so children get no
     * touches and the ring neither rotates nor selects.
     */
    private boolean isGuide;

    public CircleMenu(Context context) {
        super(context);
        initWithAttrs(null, 0);
    }

    public CircleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(attrs, 0);
    }

    public CircleMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWithAttrs(attrs, defStyleAttr);
    }

    public CircleMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWithAttrs(attrs, defStyleAttr);
    }

    private void initWithAttrs(AttributeSet attrs, int defStyle) {
        // 该View接管了onDraw函数
        setWillNotDraw(false);

        // Provisional value only: onMeasure replaces it with a fifth of the measured side plus 1
        // dp.
        mRingWidthInPx = DimensionUtils.dp2px(getContext(), DEFAULT_TWIRL_WIDTH);
    }

    /**
     * 仅仅显示图标的菜单按钮
     */
    public void addMenuWithIcon(@DrawableRes int drawableResId) {
        // The icon view gets no layout params of its own; onMeasure sizes it with the same specs
        // as any other menu item.
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(drawableResId);
        addMenuItem(imageView);

    }

    public void addGuide(boolean isGuide){
        this.isGuide = isGuide;
    }

    /**
     * 添加菜单按钮
     */
    public void addMenuItem(View menuItem) {
        // A null item is ignored, leaving the list, the children and the sweep angle unchanged.
        if (menuItem != null) {
            // The tag is the item's position in mMenuItems; the click listener, isMenuItemSelected
            // and onRotated read it back as an Integer index, and no method here removes items, so
            // the positions stay valid.
            menuItem.setTag(mMenuItems.size());
            menuItem.setOnClickListener(mItemClickListener);
            mMenuItems.add(menuItem);

            // ensureCenterView treats child 0 as the center view, so a center child has to be
            // added before the first menu item, or the first item takes that role as well.
            addView(menuItem);

            onMenusChanged();
        }
    }

    /** 菜单进行了调整 */
    private void onMenusChanged() {
        // Integer division: with 7 items the sweep is 51, so the items cover 357 degrees. Only
        // reached after an add, so the size is at least 1.
        mSweepAngle = 360 / mMenuItems.size();
        requestLayout();
    }

    /** 设置监听回调 */
    public void setOnMenuSelectionChangeListener(OnMenuSelectionChangeListener listener) {
        this.mOnMenuSelectionChangeListener = listener;
    }

    /** 外部设定当前的选中值 */
    public void setSelectedItem(int selectedItem) {
        // Out-of-range indexes are ignored; an in-range one animates even if it is already
        // selected.
        if (selectedItem >= 0 && selectedItem < mMenuItems.size()) {
            animateToSelectedItem(selectedItem);
        }
    }

    /** 确定中心物体 */
    private void ensureCenterView() {
        // With no children the previous center view, if any, is kept.
        if (getChildCount() > 0) {
            mCenterView = getChildAt(0);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY, so the shorter side wins
        // and the view is forced square.
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        int finalWidth = Math.min(w, h);
        int finalHeight = finalWidth;
        setMeasuredDimension(finalWidth, finalHeight);

        // Example: a 500 px side at density 2 gives ring 100 + 2 = 102, circle radius 250 - 51 =
        // 199 (the middle of the band), maxRadius 250 and minRadius 148; isRingTouched uses the
        // min and max radii.
        mRingWidthInPx = finalWidth / 5 + DimensionUtils.dp2px(getContext(), 1);
        mCircleF.centerX = mCircleF.centerY = finalWidth / 2;
        mCircleF.radius = finalWidth / 2 - mRingWidthInPx / 2;
        mCircleF.maxRadius = finalWidth / 2;
        mCircleF.minRadius = finalHeight / 2 - mRingWidthInPx;

        // The center view gets the square inside the ring: with the numbers above, 102 to 398 on
        // both axes.
        mCenterRectF.set(mRingWidthInPx, mRingWidthInPx,
                finalWidth - mRingWidthInPx, finalHeight - mRingWidthInPx);

        // 中心物体
        ensureCenterView();
        if (mCenterView != null) {
            mCenterView.measure((int) (mCenterRectF.right - mCenterRectF.left),
                    (int) (mCenterRectF.bottom - mCenterRectF.top));
        }

        // 每个小组件
        for (int i = 0; i < mMenuItems.size(); i++) {
            // 子项
            View item = mMenuItems.get(i);
            item.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 还是要在中间啊
        if (mCenterView != null) {
            // Uses the rect computed in onMeasure, so layout relies on a prior measure pass, which
            // also sets mCenterView.
            mCenterView.layout((int) mCenterRectF.left, (int) mCenterRectF.top,
                    (int) mCenterRectF.right, (int) mCenterRectF.bottom);
        }

        // 每个小组件
        for (int i = 0; i < mMenuItems.size(); i++) {
            // 子项
            View item = mMenuItems.get(i);
            // Item 0 starts at the top (-90); with 4 items and no rotation they sit at -90, 0, 90
            // and 180, i.e. top, right, bottom and left, since screen y grows downward.
            float itemAngle = angleForItem(i);

            int cx = (int) mCircleF.xWithAngle(itemAngle);
            int cy = (int) mCircleF.yWithAngle(itemAngle);
            int w = item.getMeasuredWidth();
            int h = item.getMeasuredHeight();
            int haflW = w / 2;
            int halfH = h / 2;

            // Each item is centered on its point; halving with integer division drops one pixel of
            // an odd width or height.
            item.layout(cx - haflW, cy - halfH, cx + haflW, cy + halfH);// 以角度对应的点为中心布局子项
        }
    }

    /**
     * 计算每个小块的角度
     */
    private float angleForItem(int index) {
        // Not normalized: the result can lie outside 0 to 360, which is why isMenuItemSelected
        // passes it through ensureAnglePosition first.
        return (float) (mSweepAngle * index + TOP_DEGREES + mRotatedAngle);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    // *********** 触摸事件 ***********
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        //添加引导引导
        if(isGuide){
            // Guide mode takes every event away from the children.
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN: {
                // A new finger stops any fling, settle or select animation so the ring holds still
                // under it; their end listeners check isCanceled before calling back.
                cancelAllAnimation();
                break;
            }
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Drag state and the gesture total reset on each down; the down angle is the base
                // for the first move delta.
                mIsBeingDragged = false;
                mRotatedSum = 0.0f;
                mLastTouchedAngle = calcPointAngle(ev.getX(), ev.getY());
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();
                double currentAngle = calcPointAngle(x, y);
                double angleDiff = currentAngle - mLastTouchedAngle;
                // atan2 jumps between 180 and -180 at nine o'clock, so deltas are wrapped into
                // -180..180: last 179 and now -179 gives -358 + 360 = 2.
                if (angleDiff > 180) angleDiff -= 360; else if (angleDiff < -180) angleDiff += 360;

                mLastTouchedAngle = currentAngle;

                // Can only switch dragging on; it never turns it off.
                startDragging(angleDiff, x, y);

                if (mIsBeingDragged) {
                    mRotatedSum += angleDiff;
                    // Here the rotation is applied without the gear sound that onTouchEvent plays.
                    onRotated(mRotatedAngle + angleDiff, false);
                }
                break;
            }
        }

        // Once dragging, returning true makes the children receive a cancel and routes the rest of
        // the gesture to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        //添加引导引导
        if(isGuide){
            // Same guide short-circuit as in onInterceptTouchEvent.
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN: {
                cancelAllAnimation();
                break;
            }
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mIsBeingDragged = false;
                mRotatedSum = 0.0f;

                mLastTouchedAngle = calcPointAngle(event.getX(), event.getY());
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // 计算角度差
                float x = event.getX();
                float y = event.getY();
                double currentAngle = calcPointAngle(x, y);
                double angleDiff = currentAngle - mLastTouchedAngle;
                if (angleDiff > 180) angleDiff -= 360; else if (angleDiff < -180) angleDiff += 360;
                mLastTouchedAngle = currentAngle;

                // 检测拖拽
                startDragging(angleDiff, x, y);

                if (mIsBeingDragged) {
                    mRotatedSum += angleDiff;

                    // The sound follows the same per-move delta that rotates the ring.
                    playSoundEffect(angleDiff);
                    onRotated(mRotatedAngle + angleDiff, false);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mIsBeingDragged) {
                    // Spans the whole gesture from the first down, not only the dragging part.
                    long duration = event.getEventTime() - event.getDownTime();
                    // Average speed in degrees per second: 90 degrees turned over 300 ms gives
                    // 300, above the 250 threshold, so the ring keeps spinning.
                    double velocity = mRotatedSum / duration * 1000.0;

                    if (Math.abs(velocity) > 250.0) { // 小于250.0便没有惯性
                        onFling(velocity);
                    } else {
                        onRotateFinish();
                    }

                    mIsBeingDragged = false;
                }
                break;
            }
        }

        // Always consumes, so the view keeps getting the moves and the up of a gesture that began
        // on it, including touches outside the ring.
        return true;
    }

    /** 判断是否点击在了环上 */
    private boolean isRingTouched(float px, float py) {
        // The band between minRadius and maxRadius is the ring around the center view; touches on
        // the center or in the corners never start a drag.
        double distance = mCircleF.distanceToCenter(px, py);
        return distance >= mCircleF.minRadius && distance <= mCircleF.maxRadius;
    }

    /**
     * 开始拖拽
     *
     * @param angle 旋转角度
     */
    private void startDragging(double angle, float x, float y) {
        if (!mIsBeingDragged && isRingTouched(x, y)) {
            // A move of 1 degree or less does not yet count as a drag, so a small jitter still
            // lets an item's click through.
            if (Math.abs(angle) > 1.0) {
                mIsBeingDragged = true;
            }
        }
    }

    // *********** 音效处理 ***********

    /**
     * 播放音效
     * 转动一个小区域，播放一次
     *
     * @param angle 角度偏移值
     */
    private void playSoundEffect(double angle) {
        // Signed accumulation, so turning back and forth cancels out; deltas 4, 4, 3 reach 11, one
        // gear sound plays and the excess 1 is dropped with the reset.
        mSoundEffectAngle += angle;
        if (Math.abs(mSoundEffectAngle) >= 10.0f) {
            mSoundEffectAngle = 0.0f;
            SoundEffectHelper.getInstance().playGearSound(getContext());
        }
    }

    // *********** 菜单被选判定 ***********
    /** 是否被选择了当前的 */
    private boolean isMenuItemSelected(@NonNull View menuItem) {
        // Relies on the Integer tag set in addMenuItem.
        int index = (Integer) menuItem.getTag();
        double angle = angleForItem(index);

        // 角度计算，认为包含了角度即为选择
        angle = includedAngleToIndicator(ensureAnglePosition(angle));
        // Selected when within half a sweep of the top: with 4 items an item at 300 degrees is 30
        // from 270 and counts, one at 320 (50 away) does not.
        return angle <= mSweepAngle / 2;
    }

    /**
     * 旋转到的目标角度的处理
     *
     * @param rotated       旋转后的角度
     * @param ensureAngle   是否由动画驱动
     */
    private void onRotated(double rotated, boolean ensureAngle) {
        // Kept within -360..360 so repeated spins do not make the value grow.
        mRotatedAngle = ensureRotatedAngle(rotated);

        // 检测当前选中的是哪一个
        for (View menuItem : mMenuItems) {
            // Every call notifies again, so the listener hears the same index on each move or
            // animation frame, with prevItem equal to it after the first.
            if (isMenuItemSelected(menuItem)) {
                menuItem.setSelected(true);

                int index = (Integer) menuItem.getTag();
                if (ensureAngle) {
                    notifyItemSelected(index, STATE_ANIMATED);
                } else {
                    // Distinguishes a finger drag (PRESSED) from other non-animated calls.
                    if (mIsBeingDragged) {
                        notifyItemSelected(index, STATE_PRESSED);
                    } else {
                        notifyItemSelected(index, STATE_NORMAL);
                    }
                }

            } else {
                menuItem.setSelected(false);
            }
        }

        // onLayout recomputes every item position from the new mRotatedAngle.
        requestLayout();
    }

    // *********** 动画过程 ***********

    private void onFling(double velocity) {
        // 计算角度
        int duration = computeFlingDuration(Math.abs(velocity));
        // Fewer than four 30 ms steps means a speed of at most about 24.3 (20 × 1.0666³), too
        // little to animate.
        if (duration < 100) {
            onRotateFinish();
        } else {
            // Created once and reused; the listeners read the fields on each frame, so later
            // flings only change duration and values.
            if (mFlingAnimator == null) {
                mFlingAnimator = new ValueAnimator();
                mFlingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float angle = (float) animation.getAnimatedValue();

                        // Adds a thirty-third of the current animated speed on each frame, so the
                        // total turn depends on how many frames run; at speed 500 the first frame
                        // turns about 15 degrees.
                        double targetAngle = mRotatedAngle + (angle / 33.f);
                        onRotated((float) targetAngle, true);
                    }
                });
                mFlingAnimator.addListener(new ASAnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        // Only a fling that ran to its end snaps; after a touch-down cancel the
                        // position is left for the new drag.
                        if (!isCanceled()) {
                            onRotateFinish();
                        }
                    }
                });
            }

            mFlingAnimator.setDuration(duration);
            // Animates the signed speed down to 0, so the direction of the drag is kept.
            mFlingAnimator.setFloatValues((float) velocity, 0);
            mFlingAnimator.start();
        }
    }

    /**
     * 旋转节后调整到目标点
     */
    private void onRotateFinish() {
        // 可能出现-900或者540这种等效角度值，直接归一化吧
        int angle = (int) ensureRotatedAngle(mRotatedAngle);
        // Java's remainder keeps the dividend's sign, so negative angles get their own branch
        // below. The int cast drops the fraction first: 90.7 gives differ 0 and is treated as
        // aligned.
        int differ = angle % mSweepAngle;

        int diffAbs = Math.abs(differ);
        if (diffAbs == 0) {
            // Already on a slot: just report the current item as settled.
            notifyItemSelected(mCurrentSelectedItem, STATE_NORMAL);
        } else {
            // 这里有一个样式，去掉	小于1度的
            int toAngle = 0;
            // Rounds to the nearest multiple of the sweep. With sweep 90, -130 gives differ -40
            // and goes to -90; -140 (|differ| 50) goes to 50 - 90 - 140 = -180.
            if (angle < 0) {
                if (diffAbs > mSweepAngle / 2) {
                    toAngle = diffAbs - mSweepAngle + angle;
                } else {
                    toAngle = angle - differ;
                }
            } else {
                // With sweep 90, 130 (differ 40) goes back to 90, and 140 (differ 50) goes on to
                // 90 - 50 + 140 = 180.
                if (differ > mSweepAngle / 2) {
                    toAngle = mSweepAngle - differ + angle;
                } else {
                    toAngle = angle - differ;
                }
            }

            if (diffAbs < 1) {
                onRotated(ensureRotatedAngle(toAngle), false);
            } else {
                if (mSettleAnimator == null) {
                    mSettleAnimator = new ValueAnimator();
                    mSettleAnimator.setDuration(300);

                    mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            onRotated(value, true);
                        }
                    });
                    mSettleAnimator.addListener(new ASAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!isCanceled()) {
                                // mCurrentSelectedItem holds the index the frames last reported;
                                // this repeats it with NORMAL to mark the end.
                                notifyItemSelected(mCurrentSelectedItem, STATE_NORMAL);
                            }
                        }
                    });
                }
                // Animates whole degrees from the truncated angle to the slot over 300 ms; each
                // frame goes through onRotated as ANIMATED.
                mSettleAnimator.setIntValues(angle, toAngle);
                mSettleAnimator.start();
            }
        }
    }

    /** 取消所有动画 */
    private void cancelAllAnimation() {
        // 需要取消SettleAnimator
        if (mSettleAnimator != null
                && (mSettleAnimator.isRunning() || mSettleAnimator.isStarted())) {
            // Checking isStarted as well as isRunning also catches an animator that was started
            // but is still in its start delay.
            mSettleAnimator.cancel();
        }

        // 看看需不需终止飞动画
        if (mFlingAnimator != null && (mFlingAnimator.isStarted() || mFlingAnimator.isRunning())) {
            mFlingAnimator.cancel();
        }

        // 需要停止选中动画
        if (mSelectAnimator != null
                && (mSelectAnimator.isStarted() || mSelectAnimator.isRunning())) {
            mSelectAnimator.cancel();
        }
    }

    /**
     * 通知选中的菜单
     *
     * @param itemIndex   被选中的菜单
     */
    private void notifyItemSelected(int itemIndex, int rotationState) {
        // The previous index is captured before the overwrite, so repeated reports of one item
        // carry equal currentItem and prevItem; the field is updated even with no listener.
        int prevSelectedItem = mCurrentSelectedItem;
        mCurrentSelectedItem = itemIndex;
        if (mOnMenuSelectionChangeListener != null) {
            mOnMenuSelectionChangeListener.onMenuItemSelected(
                    mCurrentSelectedItem, prevSelectedItem, rotationState);
        }
    }

    /** 重新选中当前的按钮 */
    private void notifyItemReselected() {
        if (mOnMenuSelectionChangeListener != null) {
            mOnMenuSelectionChangeListener.onMenuItemReselected(mCurrentSelectedItem);
        }
    }

    /** 菜单选中动画事件 */
    private void animateToSelectedItem(int itemIndex) {
        // 计算选中角度
        double angle = angleForItem(itemIndex);
        // Unsigned distance to the top; the branch below picks the direction. With 4 items and no
        // rotation, item 3 at 180 turns by +90 to 270, and item 1 at 0 turns by -90 to -90.
        double toAngle = includedAngleToIndicator(angle);

        // Items between 90 and 270 lie on the bottom-through-left half, so a positive turn brings
        // them up the short way.
        if (angle > 90 && angle < 270) {
            animateWithAngle((float) toAngle);
        } else {
            animateWithAngle(-(float) toAngle);
        }
    }

    /**
     * 按角度偏移执行选中动画
     *
     * @param angleDiff 角度偏移值
     */
    private void animateWithAngle(float angleDiff) {
        float fromValue = (float) mRotatedAngle;
        // The target may leave -360..360; onRotated normalizes each frame while the animated value
        // itself stays continuous.
        float toValue = (float) (mRotatedAngle + angleDiff);
        if (mSelectAnimator == null) {
            mSelectAnimator = new ValueAnimator();
            mSelectAnimator.setDuration(300);
            mSelectAnimator.setInterpolator(new DecelerateInterpolator());

            mSelectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float angle = (float) animation.getAnimatedValue();
                    onRotated(angle, true);
                }
            });
            mSelectAnimator.addListener(new ASAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (!isCanceled()) {
                        notifyItemSelected(mCurrentSelectedItem, STATE_NORMAL);
                    }
                }
            });
        }
        mSelectAnimator.setFloatValues(fromValue, toValue);
        mSelectAnimator.start();
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Item clicks only arrive when onInterceptTouchEvent did not take the gesture, i.e. no
            // drag started.
            int selectedItem = (Integer) v.getTag();

            // Tapping the item already at the top reports a reselect instead of animating.
            if (selectedItem != mCurrentSelectedItem) {
                animateToSelectedItem(selectedItem);
            } else {
                notifyItemReselected();
            }
        }
    };

    // *********** UTILS ***********
    /** 计算触摸点的角度，三点钟的方向角度为0 */
    private double calcPointAngle(double px, double py) {
        // Screen y grows downward, so 90 is six o'clock and the top is -90; the range is -180 to
        // 180.
        double angle = Math.atan2(py - mCircleF.centerY, px - mCircleF.centerX);
        angle = Math.toDegrees(angle);

        return angle;
    }

    /** 计算Fling的动画时长 */
    private int computeFlingDuration(double v) {
        final double f = 1.0666;//减速阻力

        int duration = 0;
        // Each 30 ms step divides the speed by 1.0666 until it is 20 or less: 500 needs 50 steps
        // (1500 ms), 251 needs 40 (1200 ms), so any speed above 250 clears the 100 ms cutoff in
        // onFling.
        while (v > 20.0f) {
            duration += 30;
            v /= f;
        }

        return duration;
    }

    /** 将角度转换到0-360之间 */
    private double ensureAnglePosition(double angle) {
        // 360 itself is kept, and -450 becomes 270.
        while (angle < 0) {
            angle += 360.0f;
        }

        while (angle > 360.0f) {
            angle -= 360.0f;
        }

        return angle;
    }

    /** 将角度转换到-360到360之间 */
    private double ensureRotatedAngle(double angle) {
        // Only whole turns are removed: 900 becomes 180 and -400 becomes -40; exactly -360 or 360
        // stay as they are.
        while (angle < -360.0f) {
            angle += 360.0f;
        }

        while (angle > 360.0f) {
            angle -= 360.0f;
        }

        return angle;
    }

    /** 当前角度在指示器中的夹角 */
    private double includedAngleToIndicator(double angle) {
        double angleDiff;
        // Unsigned distance to the top (270) for an angle in 0..360: 200 gives 70, 300 gives 30,
        // and 30 gives 30 + 90 = 120.
        if (angle < 270 && angle > 90) {
            angleDiff = 270 - angle;
        } else {
            angleDiff = angle - 270;
            if (angleDiff < 0) {
                angleDiff += 360;
            }
        }

        return angleDiff;
    }

    // *********** 回调接口 ***********

    /**
     * 菜单选中状态改变接口
     *  - 根据选中的类型还可以分辨出手指拖动与抬起，然后是选择一个角度/
     */
    public interface OnMenuSelectionChangeListener {

        /**
         * 菜单被选中
         * @param currentItem       当前选择的菜单
         * @param prevItem          之前选择的菜单
         * @param rotationState     导致当前状态下的那种旋转
         */
        void onMenuItemSelected(int currentItem, int prevItem,
                                @RotationState int rotationState);

        /**
         * 被选中的数值没有改变，但是是被重新选择
         * @param currentItem       当前选中的数据
         */
        void onMenuItemReselected(int currentItem);
    }
}
