/*
 * Shows a square popup centered over a given view that counts seconds down to zero, then dismisses
 * itself and notifies a listener. startCountdown shows the popup, stores the listener and the
 * count, and schedules a java.util.Timer. Each timer tick is posted through a Handler, so
 * CountingRunnable decrements and redraws on the Handler's thread rather than the timer's.
 * endCounting is the single exit path, shared by the natural finish and by cancel. cancel drops
 * the listener first, so only a natural finish reports onCountingFinish.
 */
package com.zaltator.app.features.agps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.protocol.util.StringUtils;
import com.shirajo.ctfit.R;

import java.util.Timer;
import java.util.TimerTask;

public class AGpsCountdownView extends PopupWindow {
    public interface OnCountingListener {
        void onCountingFinish();
    }

    private TextView mTimeTv;

    private Timer mCountdownTimer;
    private OnCountingListener mCountingListener;
    private int mCountingSeconds = 0;

    private Handler mHandler;

    public AGpsCountdownView(Context context) {
        super(context);

        // The popup itself draws no background; the rounded background comes from the root layout
        // built in loadSubviews.
        setBackgroundDrawable(null);

        setContentView(this.loadSubviews(context));

        // The same 96 dp is used for width and height, so the popup is square.
        int width = Dimens.dp2px(context, 96);
        setWidth(width);
        setHeight(width);

        setFocusable(true);
        // Bound to the Looper of the thread running the constructor; timer ticks are posted here
        // so the TextView is only touched on that thread.
        this.mHandler = new Handler();
    }

    private View loadSubviews(Context context) {
        FrameLayout rootView = new FrameLayout(context);
        Drawable background = ContextCompat.getDrawable(context, R.drawable.bg_transparent_round_rect);
        rootView.setBackground(background);

        mTimeTv = new TextView(context);
        mTimeTv.setTextColor(Color.WHITE);
        mTimeTv.setTextSize(22);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        rootView.addView(mTimeTv, layoutParams);

        return rootView;
    }

    public void showAtCenterOfView(View view) {
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void startCountdown(int countdownSeconds, OnCountingListener listener, View view) {
        showAtLocation(view, Gravity.CENTER, 0, 0);

        this.mCountingListener = listener;
        this.mCountingSeconds = countdownSeconds;
        // Draws the starting value at once, because the first tick arrives only after one second.
        this.updateTime();

        this.mCountdownTimer = new Timer();
        // Example: a start of 3 shows "3 s", then "2 s", "1 s" and "0 s" at one, two and three
        // seconds, and the tick that reaches zero ends the countdown.
        mCountdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run()
            {
                mHandler.post(new AGpsCountdownView.CountingRunnable());
            }
        }, 1000, 1000);
    }


    public void cancel() {
        // Cleared before endCounting so the listener is not called for a cancelled countdown.
        this.mCountingListener = null;

        this.endCounting();
    }

    // region 内部处理
    private void updateTime() {
        String str = StringUtils.format("%d s", mCountingSeconds);
        mTimeTv.setText(str);
    }

    private class CountingRunnable implements Runnable {
        @Override
        public void run() {
            --mCountingSeconds;
            updateTime();

            if (mCountingSeconds == 0) {
                endCounting();
            }
        }
    }

    /**
     * Stops the timer, dismisses the popup and calls the listener at most once, because the
     * listener is nulled right after the call.
     */
    private void endCounting() {
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        mCountdownTimer = null;
        dismiss();

        if (mCountingListener != null) {
            mCountingListener.onCountingFinish();
            mCountingListener = null;
        }
    }
    // endregion
}
