/*
 * Base animator listener that records whether the current run was canceled: a cancel sets the flag
 * and each start clears it. A subclass can then check isCanceled() in onAnimationEnd, which also
 * fires after a cancel, to tell the two endings apart.
 */
package com.zaltator.app.assistant;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public abstract class ASAnimatorListenerAdapter extends AnimatorListenerAdapter {

    private boolean mCanceled = false;


    public boolean isCanceled() {
        return mCanceled;
    }

    public void setCanceled(boolean canceled) {
        mCanceled = canceled;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        setCanceled(true);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        setCanceled(false);
    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {
        setCanceled(false);
    }
}
