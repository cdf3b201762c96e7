/*
 * Tracks one pending GPS open or stop request. The constructor stamps the current time, isValid
 * reports whether the wait window is still open, and callers set the handled flag and an integer
 * tag themselves.
 */
package com.zaltator.protocol.extension;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description: 用于记录等待响应的GPS动作（开、停）
 */
public class BHWaitingAction {

    // GPS control action id
    public static final int ACTION_GPS_NONE = 0;
    public static final int ACTION_GPS_OPEN = 1;
    public static final int ACTION_GPS_STOP = 2;
    public static final int ACTION_GPS_CANCEL = 3;

    /**
     * Source-only marker for action-id parameters; it lists no allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionId {
    }

    private
    @ActionId
    int mActionId;
    private long mStartTime = 0;
    private long mWaitingDuration = 0;
    private boolean mHandled = false;
    private int mTag = 0;

    public BHWaitingAction(@ActionId int actionId, long duration) {
        super();

        mActionId = actionId;
        mWaitingDuration = duration;
        mStartTime = System.currentTimeMillis();
        mHandled = false;
    }

    /**
     * Elapsed milliseconds are cut to whole seconds before the comparison, so the duration is in
     * seconds: with 5, 4999 ms gives 4 and stays valid, while 5000 ms gives 5 and expires.
     */
    public boolean isValid() {
        long now = System.currentTimeMillis();
        now -= mStartTime;
        now /= 1000;
        return now < mWaitingDuration;
    }

    public boolean isOpenGpsAction() {
        return mActionId == ACTION_GPS_OPEN;
    }

    public boolean isStopGpsAction() {
        return mActionId == ACTION_GPS_STOP;
    }

    public
    @ActionId
    int getActionId() {
        return mActionId;
    }

    public boolean isHandled() {
        return mHandled;
    }

    public void setHandled(boolean handled) {
        mHandled = handled;
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        mTag = tag;
    }
}
