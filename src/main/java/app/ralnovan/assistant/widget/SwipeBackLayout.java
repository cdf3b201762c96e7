/*
 * Drags the topmost visible child sideways with ViewDragHelper when a touch starts at a tracked
 * edge. Both touch handlers feed events to the helper, and an edge drag captures the top child.
 * Each move reports progress to the listeners. On release the child settles either fully off to
 * the right or back to 0, and computeScroll drives that animation frame by frame. When the helper
 * goes idle, each listener hears whether the swipe finished or was reset.
 */
package app.ralnovan.assistant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/** Lets the user drag the top child away from the tracked edge; released far or fast enough, the swipe finishes. */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Callback order: onSwipeStarted on capture, then onSwipePositionChanged during the drag and
     * the settle. After that, each listener gets one of onSwipeReset or onSwipeFinished when the
     * helper goes idle.
     */
    public interface SwipeBackListener {
        void onSwipeStarted(int edgeFlags);

        void onSwipePositionChanged(@NonNull View target, int left, int top, float progress);

        void onSwipeReset();

        void onSwipeFinished();
    }

    /**
     * A listener with empty bodies, so a subclass overrides only the callbacks it needs.
     */
    public static class SimpleSwipeBackListener implements SwipeBackListener {
        @Override
        public void onSwipeStarted(int edgeFlags) {
        }

        @Override
        public void onSwipePositionChanged(@NonNull View target, int left, int top, float progress) {
        }

        @Override
        public void onSwipeReset() {
        }

        @Override
        public void onSwipeFinished() {
        }
    }

    /**
     * On release, the left offset must pass this fraction of the child's width to finish without a
     * rightward fling. For a 1000 px wide child that is 300 px.
     */
    private static final float FINISH_FRACTION = 0.3f;

    private final ViewDragHelper mDragHelper;
    private final List<SwipeBackListener> mListeners = new ArrayList<>();
    private boolean mSwipeEnable = true;
    private int mEdgeFlags = ViewDragHelper.EDGE_LEFT;
    private View mTarget;

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        // The minimum fling speed is 400 dp per second, converted to pixels with the screen
        // density.
        mDragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
        mDragHelper.setEdgeTrackingEnabled(mEdgeFlags);
    }

    /** @param edgeFlags ViewDragHelper.EDGE_* flags (1 = left edge) */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        // Stored so that onSwipeStarted reports these configured flags rather than the edge that
        // actually started the drag.
        mEdgeFlags = edgeFlags;
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setSwipeEnable(boolean enable) {
        mSwipeEnable = enable;
    }

    public boolean isSwipeEnable() {
        return mSwipeEnable;
    }

    public void addSwipeListener(SwipeBackListener listener) {
        // Null and duplicate listeners are ignored, so a listener is never called twice for one
        // event.
        if (listener != null && !mListeners.contains(listener))
            mListeners.add(listener);
    }

    /**
     * Returns the visible child that is drawn last, which sits on top in a FrameLayout. Returns
     * null when there are no children or all of them are hidden.
     */
    private View topChild() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE)
                return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, touches take FrameLayout's normal path and the helper never sees them.
        if (!mSwipeEnable)
            return super.onInterceptTouchEvent(ev);
        // If the helper throws either of these two exception types while reading the event, the
        // event is not intercepted.
        try {
            return mDragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwipeEnable)
            return super.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, so the helper can
        // track it.
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Moves the settle animation one step and asks for another frame until the child reaches
        // its target.
        if (mDragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Because this returns false, touching the middle of a child never starts a drag.
            return false;   // captured only through onEdgeDragStarted
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            View top = topChild();
            // Swiping is checked again at capture time. If it is off, or no child is visible, the
            // edge drag is dropped.
            if (mSwipeEnable && top != null)
                mDragHelper.captureChildView(top, pointerId);
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            // Remembered so that the idle-state callback can inspect this view's final position.
            mTarget = capturedChild;
            for (SwipeBackListener l : mListeners)
                l.onSwipeStarted(mEdgeFlags);
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A nonzero horizontal range lets the helper drag the child sideways.
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the child between 0 (at rest) and its width (fully off to the right). Dragging
            // left past 0 stays at 0.
            return Math.max(0, Math.min(left, child.getWidth()));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Returning the current top locks vertical movement.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            int width = changedView.getWidth();
            // Progress runs from 0 to 1; a 1080 px child at left 540 reports 0.5. A zero-width
            // child reports 0 instead of dividing by zero.
            float progress = width == 0 ? 0 : (float) left / width;
            for (SwipeBackListener l : mListeners)
                l.onSwipePositionChanged(changedView, left, top, progress);
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // Any rightward velocity finishes the swipe, and so does an offset beyond 30% of the
            // width. With width 1000 and xvel 0, a release at 250 returns to 0, while a release at
            // 350 slides the child off to 1000.
            boolean finish = xvel > 0 || releasedChild.getLeft() > width * FINISH_FRACTION;
            mDragHelper.settleCapturedViewAt(finish ? width : 0, releasedChild.getTop());
            // The redraw calls computeScroll, which drives the settle.
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Only the switch to idle after a capture is handled; dragging and settling states are
            // ignored.
            if (state != ViewDragHelper.STATE_IDLE || mTarget == null)
                return;
            // The swipe counts as finished only if the child ended at least its full width to the
            // right. A zero-width child never counts as finished.
            boolean finished = mTarget.getLeft() >= mTarget.getWidth() && mTarget.getWidth() > 0;
            mTarget = null;
            // The loop runs over a copy, so a listener added from a callback does not change this
            // loop and is not called in this round.
            for (SwipeBackListener l : new ArrayList<>(mListeners)) {
                if (finished)
                    l.onSwipeFinished();
                else
                    l.onSwipeReset();
            }
        }
    }
}
