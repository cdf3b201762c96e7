/*
 * Gives header and footer spinners a FrameLayout base with default behaviour for the spinner
 * interface. It stores the spinner style, the last refresh state and a delegate that supplies
 * display text. Subclasses override the callbacks they need.
 */
package app.ralnovan.assistant.refreshlayout.spinner;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.ralnovan.assistant.refreshlayout.MoveSpinnerOption;
import app.ralnovan.assistant.refreshlayout.UIRefreshLayout;
import app.ralnovan.assistant.refreshlayout.UIRefreshState;

/**
 * The default style is TRANSLATE, and the refresh state starts at NONE.
 */
public abstract class AbstractSpinner extends FrameLayout implements IRefreshSpinner {
    @SpinnerStyle
    protected int mSpinnerStyle = SpinnerStyle.TRANSLATE;

    @UIRefreshState
    protected int mRefreshState = UIRefreshState.NONE;

    protected SpinnerDelegate mSpinnerDelegate = new SpinnerDelegate();

    public AbstractSpinner(@NonNull Context context) {
        super(context);
    }

    public AbstractSpinner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractSpinner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AbstractSpinner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Requests a new layout only when the style actually changes, so setting the same style again
     * costs nothing.
     */
    public void setSpinnerStyle(int spinnerStyle) {
        if (mSpinnerStyle != spinnerStyle) {
            mSpinnerStyle = spinnerStyle;
            requestLayout();
        }
    }

    /**
     * Null is accepted; both text lookups then return null instead of calling the delegate.
     */
    public void setSpinnerDelegate(SpinnerDelegate spinnerDelegate) {
        mSpinnerDelegate = spinnerDelegate;
    }

    protected CharSequence textForRefreshState(int uiState) {
        return mSpinnerDelegate != null ? mSpinnerDelegate.textForState(this, uiState) : null;
    }

    protected CharSequence textForRefreshResult(int refreshResult) {
        return mSpinnerDelegate != null ? mSpinnerDelegate.textForRefreshResult(this, refreshResult) : null;
    }

    @Override
    @SpinnerStyle
    public int getSpinnerStyle() {
        return mSpinnerStyle;
    }

    /**
     * The trigger distance is the spinner's current height, so it is 0 until the view has been
     * measured and laid out.
     */
    @Override
    public int getTriggerOffset() {
        return getHeight();
    }

    /**
     * Ignores the layout argument and measures with the given specs as a plain view.
     */
    @Override
    public void measure(UIRefreshLayout layout, int widthSpec, int heightSpec) {
        super.measure(widthSpec, heightSpec);
    }

    /**
     * The default positions nothing and returns false.
     */
    @Override
    public boolean layout(UIRefreshLayout layout, @NonNull Rect rect, @NonNull Rect parentRect) {
        return false;
    }

    /**
     * The default ignores the option and returns false.
     */
    @Override
    public boolean onMoveSpinner(UIRefreshLayout layout, @NonNull MoveSpinnerOption option) {
        return false;
    }

    @Override
    public void onReleaseAnimating(float offset) {

    }

    /**
     * Fixed defaults of 300 to return to the start and 400 to reach the trigger; subclasses may
     * override them.
     */
    @Override
    public long getAnimateToStartDuration() {
        return 300;
    }

    @Override
    public long getAnimateToTriggerDuration() {
        return 400;
    }
}
