package app.ralnovan.assistant.refreshlayout.spinner;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import app.ralnovan.assistant.refreshlayout.MoveSpinnerOption;
import app.ralnovan.assistant.refreshlayout.UIRefreshLayout;

public interface IRefreshSpinner {

    @SpinnerStyle
    int getSpinnerStyle();

    /** Pull distance past which releasing starts a refresh. */
    int getTriggerOffset();

    void measure(UIRefreshLayout layout, int widthSpec, int heightSpec);

    /** @return true when the spinner laid itself out in {@code rect}, false for the layout's default placement. */
    boolean layout(UIRefreshLayout layout, @NonNull Rect rect, @NonNull Rect parentRect);

    /** @return true when the spinner moved itself, false to let the layout move it. */
    boolean onMoveSpinner(UIRefreshLayout layout, @NonNull MoveSpinnerOption option);

    void onReleaseAnimating(float offset);

    long getAnimateToStartDuration();

    long getAnimateToTriggerDuration();

    void onRefreshStateChanged(int refreshState);

    void onRefreshFinished(int refreshResult);
}
