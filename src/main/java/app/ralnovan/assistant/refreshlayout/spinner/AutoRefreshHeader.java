/*
 * Provides a header spinner that shows an animated progress indicator only while a refresh is
 * running. Each constructor calls init after the superclass setup. init sets the AUTO_REFRESH
 * style and adds a full-width, horizontally centred image view drawn by an IndicatorDrawable. Pull
 * and release callbacks are empty, so dragging changes nothing on screen, and state changes alone
 * drive the indicator.
 */
package app.ralnovan.assistant.refreshlayout.spinner;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.ralnovan.assistant.refreshlayout.IndicatorDrawable;
import app.ralnovan.assistant.refreshlayout.UIRefreshState;

public class AutoRefreshHeader extends HeaderSpinner {
    private ImageView mProgressView;
    private IndicatorDrawable mIndicatorDrawable;

    public AutoRefreshHeader(@NonNull Context context) {
        super(context);
        this.init();
    }

    public AutoRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public AutoRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AutoRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init();
    }

    /**
     * setSpinnerStyle requests a layout here, because the style differs from the TRANSLATE
     * default.
     */
    private void init() {
        setSpinnerStyle(SpinnerStyle.AUTO_REFRESH);

        mProgressView = new ImageView(getContext());

        mIndicatorDrawable = new IndicatorDrawable(getContext(), IndicatorDrawable.StyleNormal);
        mProgressView.setImageDrawable(mIndicatorDrawable);

        LayoutParams spinnerLP = generateDefaultLayoutParams();
        spinnerLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
        spinnerLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        spinnerLP.gravity = Gravity.CENTER_HORIZONTAL;
        // The image view starts visible with its animation stopped, so the indicator shows without
        // moving until the first REFRESHING state.
        addView(mProgressView, spinnerLP);
    }

    @Override
    public void onPullingDown(float offset) {

    }

    @Override
    public void onPullingReleased(float offset) {

    }

    /**
     * Acts only when the state differs from the stored one, so repeated REFRESHING calls do not
     * restart the animator. NONE stops the animation and hides the view; REFRESHING shows it and
     * starts it. Any other state is stored but leaves the view as it is.
     */
    @Override
    public void onRefreshStateChanged(int refreshState) {
        if (mRefreshState != refreshState) {
            mRefreshState = refreshState;
            switch (mRefreshState) {
                case UIRefreshState.NONE:
                    mIndicatorDrawable.stopAnimator();
                    mProgressView.setVisibility(GONE);
                    break;
                case UIRefreshState.REFRESHING:
                    mProgressView.setVisibility(VISIBLE);
                    mIndicatorDrawable.startAnimator();
                    break;
            }
        }
    }

    /**
     * The refresh result is ignored; the indicator keeps running until the state returns to NONE.
     */
    @Override
    public void onRefreshFinished(int refreshResult) {

    }
}
