/*
 * Hosts one content child (the target) between an optional header spinner at the top and an
 * optional footer spinner below the bottom edge, and turns vertical drags into a signed
 * over-scroll offset: positive pulls the header, negative the footer. moveSpinner hands each
 * offset to the spinners and content through one reused MoveSpinnerOption. Passing a spinner's
 * trigger offset while dragging moves the state from PULLING_TO_REFRESH to RELEASE_TO_REFRESH. On
 * release the offset animates to the trigger point, the state becomes REFRESHING and
 * OnRefreshListener is called. stopRefreshing or setRefreshingFinished animates back to zero and
 * resets to NONE, and each offset animation runs through the single mAnimator.
 */
package app.ralnovan.assistant.refreshlayout;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.widget.ListViewCompat;

import app.ralnovan.assistant.refreshlayout.spinner.FooterSpinner;
import app.ralnovan.assistant.refreshlayout.spinner.HeaderSpinner;
import app.ralnovan.assistant.refreshlayout.spinner.IRefreshSpinner;
import app.ralnovan.assistant.refreshlayout.spinner.SpinnerLocation;
import app.ralnovan.assistant.refreshlayout.spinner.SpinnerStyle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UIRefreshLayout extends ViewGroup {
    private static final String TAG = "UIRefreshLayout";
    private static final boolean DEBUG = true;
    /**
     * Lower bound in ms for the move-to-trigger animation: animateOffsetToTriggerPosition uses the
     * larger of this and the spinner's duration, so 250 becomes 400 while 600 stays 600.
     */
    private static final int ANIMATE_TO_TRIGGER_DURATION = 400;
    /**
     * Lower bound in ms for animations back to offset zero, applied with Math.max the same way.
     */
    private static final int ANIMATE_TO_START_DURATION = 400;
    /**
     * Result codes for setRefreshingFinished; the layout passes them unchanged to the spinner's
     * onRefreshFinished.
     */
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_SUCCESSFULLY = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_NO_MORE = 3;
    /**
     * The content child found by ensureTarget; any child that is neither a HeaderSpinner nor a
     * FooterSpinner is a candidate, and the last one scanned wins.
     */
    protected View mTarget;
    protected OnRefreshListener mOnRefreshListener;
    /**
     * Which spinner is refreshing; set by startRefreshing and cleared to UNDEFINED by
     * resetRefreshState only when the state was not already NONE.
     */
    @SpinnerLocation
    private int mCurrentSpinnerLocation = SpinnerLocation.UNDEFINED;
    /**
     * Current UIRefreshState; while it is REFRESHING, notifyRefreshStateChanged accepts only
     * REFRESH_FINISHED.
     */
    @UIRefreshState
    private int mRefreshState = UIRefreshState.NONE;
    /**
     * Both spinners may be null; hasHeaderSpinner and hasFooterSpinner also require the matching
     * enabled flag, while getRefreshSpinner ignores that flag.
     */
    private HeaderSpinner mHeaderSpinner;
    private FooterSpinner mFooterSpinner;
    private boolean mIsHeaderSpinnerEnabled = true;  //是否显示头部刷新视图
    private boolean mIsFooterSpinnerEnabled = true;   //是否显示底部加载视图

    /**
     * Y of the last touch that counted: set on ACTION_DOWN and afterwards only while dragging, so
     * before the slop is passed each delta is measured from the down point.
     */
    private float mLastTouchY = 0;
    /**
     * Signed distance the content is pulled: positive reveals the header, negative the footer,
     * zero is rest.
     */
    private float mOverScrollOffset = 0;
    private int mTouchSlop;
    private DecelerateInterpolator mDecelerateInterpolator;
    private boolean mIsBeingDragged;
    /**
     * Reused for every moveSpinner call, which is why it is reset before being filled.
     */
    private final MoveSpinnerOption mMoveSpinnerOption = new MoveSpinnerOption();
    /**
     * init sets this to true, so this false initializer only holds until the constructor runs
     * init.
     */
    private boolean mIsEnableBounceWhenRefreshing = false;  //正在刷新的回弹
    /**
     * When true, REFRESHING is entered as startRefreshing begins its animation; when false, only
     * when that animation ends.
     */
    private boolean mAllowImmediateRefreshing = true; //立即刷新
    /**
     * Reused across layout passes; mTargetRect is also handed to the header spinner's own layout
     * call.
     */
    private Rect mFooterSpinnerRect, mHeaderSpinnerRect, mTargetRect;
    /**
     * Whether reaching REFRESHING through startRefreshing should call OnRefreshListener; cleared
     * by resetRefreshState.
     */
    private boolean mNotifyRefreshListener;
    /**
     * The last started offset animation; starting a new one cancels it through
     * cancelRunningAnimator.
     */
    private ValueAnimator mAnimator;
    private ViscousFluidInterpolator mViscousFluidInterpolator;

    public UIRefreshLayout(Context context) {
        super(context);
        init();
    }

    public UIRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UIRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public UIRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Shared by all constructors: reads the platform touch slop that gates dragging and builds the
     * interpolators for moving to the trigger point (decelerate, factor 2) and back to zero
     * (viscous fluid).
     */
    private void init() {
        mIsEnableBounceWhenRefreshing = true;
        setBackgroundColor(Color.LTGRAY);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mDecelerateInterpolator = new DecelerateInterpolator(2.0f);
        mViscousFluidInterpolator = new ViscousFluidInterpolator();
    }

    /**
     * Called from the release-to-refresh animation end with the refreshing spinner's location,
     * once REFRESHING is reached and the caller asked for notification.
     */
    public interface OnRefreshListener {
        void onRefresh(@SpinnerLocation int location);
    }

    /**
     * Margin-aware params; onMeasure and onLayout cast every child's params to this type, so the
     * spinners and the target need them.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

    }

    /**
     * Resolves the target and spinners from inflated XML children.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureTarget();
    }

    /**
     * Classifies children by type only while no target is known, so once a target exists, spinners
     * added later are tracked only through setHeaderSpinner and setFooterSpinner. Returns false
     * when no child other than the spinners exists, which makes measure, layout and touch handling
     * bail out.
     */
    private boolean ensureTarget() {
        if (mTarget == null) {
            for (int i = 0, count = getChildCount(); i < count; i++) {
                final View child = getChildAt(i);
                if (child instanceof HeaderSpinner) {
                    mHeaderSpinner = (HeaderSpinner) child;
                } else if (child instanceof FooterSpinner) {
                    mFooterSpinner = (FooterSpinner) child;
                } else {
                    mTarget = child;
                }
            }
        }
        return mTarget != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
            mAnimator = null;
        }
        resetRefreshState();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Replaces the header: ignores null or the current instance, removes the old header only if it
     * is still this layout's child, gives a new one MATCH_PARENT by WRAP_CONTENT params when it
     * has none, then appends it.
     */
    public void setHeaderSpinner(HeaderSpinner headerSpinner) {
        if (headerSpinner == null || mHeaderSpinner == headerSpinner) {
            return;
        }
        if (mHeaderSpinner != null && mHeaderSpinner.getParent() == this) {
            removeView(mHeaderSpinner);
        }
        mHeaderSpinner = headerSpinner;
        if (mHeaderSpinner.getLayoutParams() == null) {
            UIRefreshLayout.LayoutParams layoutParams = new UIRefreshLayout.LayoutParams(
                    UIRefreshLayout.LayoutParams.MATCH_PARENT,
                    UIRefreshLayout.LayoutParams.WRAP_CONTENT);
            mHeaderSpinner.setLayoutParams(layoutParams);
        }
        addView(mHeaderSpinner);
    }

    /**
     * Same replacement steps as setHeaderSpinner, applied to the footer.
     */
    public void setFooterSpinner(FooterSpinner footerSpinner) {
        if (footerSpinner == null || mFooterSpinner == footerSpinner) {
            return;
        }
        if (mFooterSpinner != null && mFooterSpinner.getParent() == this) {
            removeView(mFooterSpinner);
        }
        mFooterSpinner = footerSpinner;
        if (mFooterSpinner.getLayoutParams() == null) {
            UIRefreshLayout.LayoutParams layoutParams = new UIRefreshLayout.LayoutParams(
                    UIRefreshLayout.LayoutParams.MATCH_PARENT,
                    UIRefreshLayout.LayoutParams.WRAP_CONTENT);
            mFooterSpinner.setLayoutParams(layoutParams);
        }
        addView(mFooterSpinner);
    }

    private boolean hasHeaderSpinner() {
        return mHeaderSpinner != null && mIsHeaderSpinnerEnabled;
    }

    private boolean hasFooterSpinner() {
        return mFooterSpinner != null && mIsFooterSpinnerEnabled;
    }

    @Nullable
    public IRefreshSpinner getRefreshSpinner(@SpinnerLocation int location) {
        if (location == SpinnerLocation.TOP) {
            return mHeaderSpinner;
        } else if (location == SpinnerLocation.BOTTOM) {
            return mFooterSpinner;
        }
        return null;
    }

    public boolean isRefreshing() {
        return mRefreshState == UIRefreshState.REFRESHING;
    }

    private boolean isRefreshFinished() {
        return mRefreshState == UIRefreshState.REFRESH_FINISHED;
    }

    @UIRefreshState
    public int getRefreshState() {
        return mRefreshState;
    }

    /**
     * Only stores the value; spinners are told through notifyRefreshStateChanged or
     * resetRefreshState.
     */
    protected void setRefreshState(@UIRefreshState int refreshState) {
        if (mRefreshState != refreshState) {
            mRefreshState = refreshState;
        }
    }

    /**
     * Ignores a state equal to the current one, so repeated drag moves past the same threshold
     * notify the spinner once. Does nothing when the location has no spinner. While refreshing,
     * only REFRESH_FINISHED gets through, so pull states produced by a bounce drag during a
     * refresh are dropped.
     */
    protected void notifyRefreshStateChanged(@UIRefreshState int refreshState, @SpinnerLocation int location) {
        if (mRefreshState == refreshState) return;
        Log.d(TAG, "notifyRefreshStateChanged: "
                + "location = " + getLocationName(location)
                + ", refreshState = " + stateToString(refreshState));
        final IRefreshSpinner spinner = getRefreshSpinner(location);
        if (spinner == null) {
            Log.w(TAG, "notifyRefreshStateChanged: The spinner is null!->" + getLocationName(location));
            return;
        }
        boolean allowed = true;
        if (isRefreshing()) {
            if (refreshState != UIRefreshState.REFRESH_FINISHED) {
                allowed = false;
            }
        }
        if (allowed) {
            setRefreshState(refreshState);
            spinner.onRefreshStateChanged(refreshState);
        }
    }

    /**
     * The spinner is told NONE and the location cleared only if the state changed; the offset and
     * notify flag are zeroed on every call. No view is moved here.
     */
    protected void resetRefreshState() {
        Log.d(TAG, "resetRefreshState: None");
        if (mRefreshState != UIRefreshState.NONE) {
            setRefreshState(UIRefreshState.NONE);
            final IRefreshSpinner spinner = getRefreshSpinner(mCurrentSpinnerLocation);
            if (spinner != null) {
                spinner.onRefreshStateChanged(UIRefreshState.NONE);
            }
            mCurrentSpinnerLocation = SpinnerLocation.UNDEFINED;
        }
        mOverScrollOffset = 0;
        mNotifyRefreshListener = false;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Spinner specs subtract only their margins, not this layout's padding. The target's spec
     * subtracts padding, margins and, in the layout editor only, both spinner heights: with an
     * exact 800 height, no padding, a 100 header and an 80 footer, the target gets 620 in the
     * editor and 800 at run time.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this layout's own size from the incoming specs before the children are measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!ensureTarget()) {
            return;
        }

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        int yOffset = 0;

        if (hasHeaderSpinner()) {
            final UIRefreshLayout.LayoutParams lp = (UIRefreshLayout.LayoutParams) mHeaderSpinner.getLayoutParams();
            final int widthSpec = getChildMeasureSpec(
                    widthMeasureSpec,
                    lp.leftMargin + lp.rightMargin,
                    lp.width);
            final int heightSpec = getChildMeasureSpec(
                    heightMeasureSpec,
                    lp.topMargin + lp.bottomMargin,
                    lp.height);
            mHeaderSpinner.measure(this, widthSpec, heightSpec);
            if (isInEditMode()) {
                yOffset += mHeaderSpinner.getMeasuredHeight();
            }
        }

        if (hasFooterSpinner()) {
            final UIRefreshLayout.LayoutParams lp = (UIRefreshLayout.LayoutParams) mFooterSpinner.getLayoutParams();
            final int widthSpec = getChildMeasureSpec(
                    widthMeasureSpec,
                    lp.leftMargin + lp.rightMargin,
                    lp.width);
            final int heightSpec = getChildMeasureSpec(
                    heightMeasureSpec,
                    lp.topMargin + lp.bottomMargin,
                    lp.height);
            mFooterSpinner.measure(this, widthSpec, heightSpec);
            if (isInEditMode()) {
                yOffset += mFooterSpinner.getMeasuredHeight();
            }
        }

        if (mTarget != null) {
            final UIRefreshLayout.LayoutParams lp = (UIRefreshLayout.LayoutParams) mTarget.getLayoutParams();
            final int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                    paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin, lp.width);
            final int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                    paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin + yOffset, lp.height);
            mTarget.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!ensureTarget()) {
            return;
        }
        final int measuredHeight = getMeasuredHeight();
        if (mTargetRect == null) {
            mTargetRect = new Rect();
        }
        final UIRefreshLayout.LayoutParams lp = (UIRefreshLayout.LayoutParams) mTarget.getLayoutParams();
        mTargetRect.left = getPaddingLeft() + lp.leftMargin;
        mTargetRect.right = mTargetRect.left + mTarget.getMeasuredWidth();
        mTargetRect.top = getPaddingTop() + lp.topMargin;

        if (hasHeaderSpinner()) {
            if (mHeaderSpinnerRect == null) {
                mHeaderSpinnerRect = new Rect();
            }
            final UIRefreshLayout.LayoutParams lpHeader = (UIRefreshLayout.LayoutParams) mHeaderSpinner.getLayoutParams();
            final int headSpinnerMeasuredHeight = mHeaderSpinner.getMeasuredHeight();
            mHeaderSpinnerRect.left = lpHeader.leftMargin;
            mHeaderSpinnerRect.right = mHeaderSpinnerRect.left + mHeaderSpinner.getMeasuredWidth();
            mHeaderSpinnerRect.top = lpHeader.topMargin;
            mHeaderSpinnerRect.bottom = mHeaderSpinnerRect.top + headSpinnerMeasuredHeight;

            // The header spinner may lay itself out and return true; otherwise a TRANSLATE header
            // outside the layout editor is shifted up by its own height, e.g. height 120 and top
            // margin 0 give top -120 and bottom 0, hidden above the content until moved.
            // mTargetRect.bottom is set only after the spinners, so here it still holds the
            // previous pass's value.
            if (!mHeaderSpinner.layout(this, mTargetRect, mHeaderSpinnerRect)) {
                if (!isInEditMode() && mHeaderSpinner.getSpinnerStyle() == SpinnerStyle.TRANSLATE) {
                    mHeaderSpinnerRect.top = -headSpinnerMeasuredHeight + mHeaderSpinnerRect.top;
                    mHeaderSpinnerRect.bottom = mHeaderSpinnerRect.top + headSpinnerMeasuredHeight;
                }
            }
            layoutChild(mHeaderSpinner, mHeaderSpinnerRect);
        }
        if (hasFooterSpinner()) {
            if (mFooterSpinnerRect == null) {
                mFooterSpinnerRect = new Rect();
            }
            final UIRefreshLayout.LayoutParams lpFooter = (UIRefreshLayout.LayoutParams) mFooterSpinner.getLayoutParams();
            mFooterSpinnerRect.left = lpFooter.leftMargin;
            mFooterSpinnerRect.right = mFooterSpinnerRect.left + mFooterSpinner.getMeasuredWidth();
            // With a measured height of 800 and no top margin the footer's top is 800, right under
            // the bottom edge.
            mFooterSpinnerRect.top = measuredHeight + lpFooter.topMargin;
            mFooterSpinnerRect.bottom = mFooterSpinnerRect.top + mFooterSpinner.getMeasuredHeight();
            layoutChild(mFooterSpinner, mFooterSpinnerRect);
        }
        mTargetRect.bottom = mTargetRect.top + mTarget.getMeasuredHeight();
        layoutChild(mTarget, mTargetRect);
    }

    private void layoutChild(@NonNull View view, @NonNull Rect rectChild) {
        view.layout(rectChild.left, rectChild.top, rectChild.right, rectChild.bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Never intercepts when disabled, when refreshing without bounce, or when the target can
        // scroll both ways, meaning it is mid-content and handles the drag itself.
        if (!isEnabled() || (isRefreshing() && !mIsEnableBounceWhenRefreshing)
                || (canTargetScrollUp() && canTargetScrollDown())) {
            return false;
        }

        if (!ensureTarget()) {
            return false;
        }
        // Intercepts only once startDragging decides a move past the touch slop is a pull; from
        // then this layout's onTouchEvent receives the stream.
        final int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = e.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float y = e.getY();
                startDragging(y - mLastTouchY);
                if (mIsBeingDragged) {
                    mLastTouchY = y;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Also refuses touches during REFRESH_FINISHED, so the closing animation cannot be
        // dragged.
        if (!isEnabled() || (isRefreshing() && !mIsEnableBounceWhenRefreshing)
                || isRefreshFinished()) {
            Log.w(TAG, "onTouchEvent: mRefreshing = " + isRefreshing() + ", mClosingRefresh = "
                    + isRefreshFinished());
            return false;
        }
        if (!ensureTarget()) {
            Log.w(TAG, "onTouchEvent: mTarget == null .");
            return false;
        }
        // The offset before this event; each accepted move adds only the delta since the last
        // counted Y, e.g. offset 30 and a 12 px move give 42.
        final float startingTouchY = mOverScrollOffset;
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mLastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                final float offsetY = y - mLastTouchY;
                startDragging(offsetY);
                if (mIsBeingDragged) {
                    mLastTouchY = y;
                    float nextOverScrollOffset = startingTouchY + offsetY;
                    // If the pull would fight the target's own scrolling (pulling the footer while
                    // the target can still scroll down, or the header while it can scroll up), the
                    // spinners are snapped back to zero and the event consumed.
                    if ((canTargetScrollDown() && nextOverScrollOffset < 0f
                            || canTargetScrollUp() && nextOverScrollOffset > 0f)
                            && nextOverScrollOffset != 0f
                    ) {
                        moveSpinner(0, false);
                        return true;
                    }
                    moveSpinner(nextOverScrollOffset, false);
                    // AUTO_REFRESH spinners start refreshing as soon as a drag pulls in their
                    // direction, without waiting for release.
                    if (!isRefreshing() && hasHeaderSpinner()
                            && nextOverScrollOffset > 0 && mHeaderSpinner.getSpinnerStyle() == SpinnerStyle.AUTO_REFRESH) {
                        startRefreshing(SpinnerLocation.TOP, true);
                    }
                    if (!isRefreshing() && hasFooterSpinner()
                            && nextOverScrollOffset < 0 && mFooterSpinner.getSpinnerStyle() == SpinnerStyle.AUTO_REFRESH) {
                        startRefreshing(SpinnerLocation.BOTTOM, true);
                    }
                }
                break;
            // A cancelled gesture animates back to zero and resets the state through
            // mAnimateToStartListener.
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                animateOffsetToStartPosition(ANIMATE_TO_START_DURATION, mAnimateToStartListener);
                break;
            case MotionEvent.ACTION_UP:
                final float ev = event.getY();
                if (mIsBeingDragged) {
                    // Release decides between refreshing, going to the trigger point or returning
                    // to zero; the final offset includes the last move's delta.
                    releaseDragging(startingTouchY + (ev - mLastTouchY));
                    mIsBeingDragged = false;
                }
                break;
        }
        return true;
    }

    /**
     * 目标视图是否还能向上滚动
     */
    private boolean canTargetScrollUp() {
        // Direction -1 asks whether content is hidden above; a ListView is checked through
        // ListViewCompat, other views through the View method.
        if (mTarget instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) mTarget, -1);
        }
        return mTarget.canScrollVertically(-1);
    }

    /**
     * 目标视图是否还能向下滚动
     */
    private boolean canTargetScrollDown() {
        // Direction 1 asks whether content is hidden below.
        if (mTarget instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) mTarget, 1);
        }
        return mTarget.canScrollVertically(1);
    }

    /**
     * Latches mIsBeingDragged once a move exceeds the touch slop in a direction the target cannot
     * scroll: a downward move (positive) needs the target at its top, an upward one at its bottom.
     * With a slop of 8, a 10 px downward move at the top starts dragging and a 5 px one does not.
     * Once set it stays until ACTION_DOWN, ACTION_UP or ACTION_CANCEL clears it.
     */
    private void startDragging(float offsetY) {
        if (mIsBeingDragged) {
            return;
        }
        boolean isBackSlide = offsetY > 0;
        if (isBackSlide) {
            if (offsetY > mTouchSlop
                    && !canTargetScrollUp()) {
                mIsBeingDragged = true;
            }
        } else {
            if (Math.abs(offsetY) > mTouchSlop
                    && !canTargetScrollDown()) {
                mIsBeingDragged = true;
            }
        }
    }

    /**
     * Picks the pull state from the offset and trigger offsets: with a header trigger of 120, an
     * offset of 130 means RELEASE_TO_REFRESH and 100 means PULLING_TO_REFRESH; the footer compares
     * the absolute value of a negative offset. Offset zero changes nothing.
     */
    private void checkRefreshState(float offset) {
        if (offset > 0 && hasHeaderSpinner()) {
            if (offset > mHeaderSpinner.getTriggerOffset()) {
                notifyRefreshStateChanged(UIRefreshState.RELEASE_TO_REFRESH, SpinnerLocation.TOP);
            } else {
                notifyRefreshStateChanged(UIRefreshState.PULLING_TO_REFRESH, SpinnerLocation.TOP);
            }
        }
        if (offset < 0 && hasFooterSpinner()) {
            if (Math.abs(offset) > mFooterSpinner.getTriggerOffset()) {
                notifyRefreshStateChanged(UIRefreshState.RELEASE_TO_REFRESH, SpinnerLocation.BOTTOM);
            } else {
                notifyRefreshStateChanged(UIRefreshState.PULLING_TO_REFRESH, SpinnerLocation.BOTTOM);
            }
        }
    }

    /**
     * Stores the offset and builds the move request: content always moves by the full offset. A
     * header that does not handle onMoveSpinner itself is moved only in TRANSLATE style, while a
     * footer that does not handle it is marked to move in any style. startMove then applies the
     * request to the target and spinners.
     */
    protected void moveSpinner(float offsetY, boolean isAnimating) {
        mOverScrollOffset = offsetY;
        // Animated offsets skip the state check, so only user drags change the pull state.
        if (!isAnimating && mIsBeingDragged) {
            checkRefreshState(offsetY);
        }
        mMoveSpinnerOption.reset();
        mMoveSpinnerOption.setOverScrollOffset(mOverScrollOffset);
        mMoveSpinnerOption.setAnimating(isAnimating);
        mMoveSpinnerOption.setNeedMoveContent(true);
        mMoveSpinnerOption.setContentTranslationOffset(mOverScrollOffset);
        if (hasHeaderSpinner()) {
            mMoveSpinnerOption.setHeaderTranslationOffset(offsetY);
            if (!mHeaderSpinner.onMoveSpinner(this, mMoveSpinnerOption)) {
                if (mHeaderSpinner.getSpinnerStyle() == SpinnerStyle.TRANSLATE) {
                    mMoveSpinnerOption.setNeedMoveHeaderSpinner(true);
                    mMoveSpinnerOption.setHeaderTranslationOffset(offsetY);
                }
            }
        }
        if (hasFooterSpinner()) {
            mMoveSpinnerOption.setFooterTranslationOffset(offsetY);
            if (!mFooterSpinner.onMoveSpinner(this, mMoveSpinnerOption)) {
                mMoveSpinnerOption.setNeedMoveFooterSpinner(true);
                mMoveSpinnerOption.setFooterTranslationOffset(offsetY);
            }
        }
        mMoveSpinnerOption.startMove(mTarget, mHeaderSpinner, mFooterSpinner);
    }

    /**
     * While refreshing, a released bounce drag returns to the refreshing spinner's trigger offset.
     * In RELEASE_TO_REFRESH the spinner on the pulled side gets onPullingReleased and
     * startRefreshing takes over; if neither side matches, the location stays UNDEFINED and
     * startRefreshing finds no spinner. Any other state animates back to zero.
     */
    private void releaseDragging(float offsetY) {
        mOverScrollOffset = offsetY;
        if (isRefreshing()) {
            final IRefreshSpinner spinner = getRefreshSpinner(mCurrentSpinnerLocation);
            if (spinner == null) {
                return;
            }
            animateOffsetToTriggerPosition(spinner.getTriggerOffset(),
                    spinner.getAnimateToTriggerDuration(),
                    null);
        } else if (mRefreshState == UIRefreshState.RELEASE_TO_REFRESH) {
            int spinnerLocation = SpinnerLocation.UNDEFINED;
            if (offsetY > 0 && hasHeaderSpinner()) {
                spinnerLocation = mHeaderSpinner.getSpinnerLocation();
                mHeaderSpinner.onPullingReleased(offsetY);
                notifyRefreshStateChanged(UIRefreshState.RELEASE_TO_REFRESH, spinnerLocation);
            }
            if (offsetY < 0 && hasFooterSpinner()) {
                spinnerLocation = mFooterSpinner.getSpinnerLocation();
                mFooterSpinner.onPullingReleased(offsetY);
                notifyRefreshStateChanged(UIRefreshState.RELEASE_TO_REFRESH, spinnerLocation);
            }
            startRefreshing(spinnerLocation, true);
        } else {
            animateOffsetToStartPosition(ANIMATE_TO_START_DURATION, null);
        }
    }

    /**
     * Starts a refresh that notifies OnRefreshListener.
     */
    public void startRefreshing(@SpinnerLocation int spinnerLocation) {
        startRefreshing(spinnerLocation, true);
    }

    /**
     * @param spinnerLocation          定位哪个头部或底部视图正在刷新
     * @param notifyRefreshingListener 是否调用刷新事件
     */
    public void startRefreshing(@SpinnerLocation int spinnerLocation, boolean notifyRefreshingListener) {
        // Does nothing without a target, with no spinner at the location, or when already
        // refreshing. The location and notify flag are stored before the animation starts because
        // its end listener reads them.
        if (!ensureTarget()) {
            return;
        }
        final IRefreshSpinner spinner = getRefreshSpinner(spinnerLocation);
        if (isRefreshing() || spinner == null) {
            return;
        }
        mNotifyRefreshListener = notifyRefreshingListener;
        mCurrentSpinnerLocation = spinnerLocation;
        //try to trigger refresh
        animateOffsetToTriggerPosition(spinner.getTriggerOffset(), spinner.getAnimateToTriggerDuration(),
                mReleaseToRefreshAnimListener);

        //without delay, trigger refresh immediately
        if (mAllowImmediateRefreshing) {
            // Entered while the move-to-trigger animation still runs; without immediate refreshing
            // mReleaseToRefreshAnimListener sets REFRESHING when that animation ends.
            notifyRefreshStateChanged(UIRefreshState.REFRESHING, spinnerLocation);
        }
    }

    /**
     * Ends a refresh as successful with no delay.
     */
    public void stopRefreshing() {
        setRefreshingFinished(RESULT_SUCCESSFULLY, 0);
    }

    /**
     * @param result  刷新结果，见 RESULT_* 常量
     * @param delayed 收起刷新视图前的延迟（毫秒）
     */
    public void setRefreshingFinished(int result, int delayed) {
        // Only acts while refreshing. REFRESH_FINISHED is set first, since it is the one state
        // notifyRefreshStateChanged accepts during a refresh, and it also blocks new touches.
        if (!isRefreshing()) {
            Log.w(TAG, "setRefreshingFinished: isRefreshing() return false!");
            return;
        }
        notifyRefreshStateChanged(UIRefreshState.REFRESH_FINISHED, mCurrentSpinnerLocation);
        final IRefreshSpinner spinner = getRefreshSpinner(mCurrentSpinnerLocation);
        if (spinner == null) {
            Log.w(TAG, "setRefreshingFinished: Not spinner found at location "
                    + getLocationName(mCurrentSpinnerLocation));
            return;
        }
        // If a bounce moved the content off the trigger point, it is animated back there; with a
        // delay this plays during the wait, and the closing animation cancels it through
        // cancelRunningAnimator when it starts.
        if (mOverScrollOffset != spinner.getTriggerOffset()) {
            animateOffsetToTriggerPosition(spinner.getTriggerOffset(), 0, null);
        }
        spinner.onRefreshFinished(result);
        // The spinner's closing duration, raised to at least 400 ms by
        // animateOffsetToStartPosition; reaching zero runs resetRefreshState.
        final long duration = spinner.getAnimateToStartDuration();
        if (delayed > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateOffsetToStartPosition(duration, mCloseSpinnerAnimatorListener);
                }
            }, delayed);
        } else {
            animateOffsetToStartPosition(duration, mCloseSpinnerAnimatorListener);
        }
    }

    /**
     * Stops the current animation with its listeners removed, so their end callbacks, which reset
     * the state, do not fire on cancel. A pending mReleaseToRefreshAnimListener is called by hand
     * instead, so a refresh started by startRefreshing still reaches REFRESHING and the listener
     * when another animation replaces it.
     */
    private void cancelRunningAnimator() {
        if (mAnimator != null && mAnimator.isRunning()) {
            boolean refreshPending = mAnimator.getListeners() != null && mAnimator.getListeners().contains(mReleaseToRefreshAnimListener);
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            if (refreshPending) {
                mReleaseToRefreshAnimListener.onAnimationEnd(mAnimator);
            }
        }
    }

    /**
     * Animates from the current offset to the trigger offset with the decelerate interpolator;
     * each frame goes through moveSpinner as an animated move.
     */
    private void animateOffsetToTriggerPosition(float triggerOffset, long animateDuration, final Animator.AnimatorListener listener) {
        cancelRunningAnimator();
        final float from = mOverScrollOffset;
        Log.d(TAG, "animateOffsetToTriggerPosition: [" + from + ", " + triggerOffset + "]");
        final ValueAnimator animator = ValueAnimator.ofFloat(from, triggerOffset);
        animator.setInterpolator(mDecelerateInterpolator);
        animator.setDuration(Math.max(ANIMATE_TO_TRIGGER_DURATION, animateDuration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((float) animation.getAnimatedValue(), true);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        mAnimator = animator;
    }

    private void animateOffsetToStartPosition(long animateDuration, final Animator.AnimatorListener listener) {
        Log.d(TAG, "animateOffsetToStartPosition: [" + mOverScrollOffset + ", " + 0 + "]");
        cancelRunningAnimator();
        final float from = mOverScrollOffset;
        // Already at rest: the listener's end callback runs at once with a null Animator, so end
        // listeners passed here must accept null.
        if (from == 0) {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(from, 0);
        animator.setDuration(Math.max(ANIMATE_TO_START_DURATION, animateDuration));
        animator.setInterpolator(mViscousFluidInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((float) animation.getAnimatedValue(), true);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        mAnimator = animator;
    }

    //The listener when refresh is triggered
    private Animator.AnimatorListener mReleaseToRefreshAnimListener = new SimpleAnimatorListener() {
        // Runs when the move-to-trigger animation from startRefreshing ends, or by hand from
        // cancelRunningAnimator; OnRefreshListener is called only if REFRESHING was reached and
        // startRefreshing asked for notification.
        @Override
        public void onAnimationEnd(Animator animation) {
            if (!mAllowImmediateRefreshing) {
                notifyRefreshStateChanged(UIRefreshState.REFRESHING, mCurrentSpinnerLocation);
            }
            if (isRefreshing() && mNotifyRefreshListener) {
                if (mOnRefreshListener != null) mOnRefreshListener.onRefresh(mCurrentSpinnerLocation);
            }
        }
    };

    /**
     * Used for ACTION_CANCEL: after the offset reaches zero the state returns to NONE.
     */
    private SimpleAnimatorListener mAnimateToStartListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            resetRefreshState();
        }
    };

    /**
     * Used when a finished refresh closes; resets to NONE once the offset is back at zero.
     */
    private Animator.AnimatorListener mCloseSpinnerAnimatorListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            resetRefreshState();
        }
    };


    public boolean isHeaderSpinnerEnabled() {
        return mIsHeaderSpinnerEnabled;
    }

    /**
     * Read through hasHeaderSpinner; this setter requests no layout pass.
     */
    public void setHeaderSpinnerEnabled(boolean headerSpinnerEnabled) {
        this.mIsHeaderSpinnerEnabled = headerSpinnerEnabled;
    }

    public boolean isFooterSpinnerEnabled() {
        return mIsFooterSpinnerEnabled;
    }

    /**
     * Read through hasFooterSpinner; this setter requests no layout pass either.
     */
    public void setFooterSpinnerEnabled(boolean footerSpinnerEnabled) {
        this.mIsFooterSpinnerEnabled = footerSpinnerEnabled;
    }

    public boolean isEnableBounceWhenRefreshing() {
        return mIsEnableBounceWhenRefreshing;
    }

    /**
     * When false, touches are ignored while refreshing.
     */
    public void setEnableBounceWhenRefreshing(boolean enable) {
        mIsEnableBounceWhenRefreshing = enable;
    }

    public boolean isAllowImmediateRefreshing() {
        return mAllowImmediateRefreshing;
    }

    /**
     * Read both when startRefreshing begins and when its animation ends.
     */
    public void setAllowImmediateRefreshing(boolean allowImmediateRefreshing) {
        mAllowImmediateRefreshing = allowImmediateRefreshing;
    }

    /**
     * Readable state names for log lines; values outside the five states fall through to a message
     * with the raw number.
     */
    static String stateToString(@UIRefreshState int state) {
        switch (state) {
            case UIRefreshState.NONE:
                return "None";
            case UIRefreshState.PULLING_TO_REFRESH:
                return "PULLING_TO_REFRESH";
            case UIRefreshState.RELEASE_TO_REFRESH:
                return "RELEASE_TO_REFRESH";
            case UIRefreshState.REFRESHING:
                return "REFRESHING";
            case UIRefreshState.REFRESH_FINISHED:
                return "REFRESH_FINISHED";
        }
        return "Unknown refresh state + " + state;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: density 2.75 and 10 dp give
     * 27.5 + 0.5, so 28.
     */
    public static int dp2px(Context context, int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Location names for log lines; unknown values read as undefined.
     */
    static String getLocationName(@SpinnerLocation int location) {
        switch (location) {
            case SpinnerLocation.UNDEFINED:
                return "Undefined Location!";
            case SpinnerLocation.LEFT:
                return "Left";
            case SpinnerLocation.RIGHT:
                return "Right";
            case SpinnerLocation.TOP:
                return "Top";
            case SpinnerLocation.BOTTOM:
                return "Bottom";
        }
        return "Undefined Location!";
    }

    /**
     * Kept only in source and declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RefreshResult {
    }
}
