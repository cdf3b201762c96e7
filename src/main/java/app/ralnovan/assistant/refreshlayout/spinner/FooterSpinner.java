/*
 * Base for spinners placed below the content of the refresh layout. It fixes getSpinnerLocation to
 * BOTTOM and leaves subclasses to react to the pull-up distance and its release. The four
 * constructors only pass their arguments to AbstractSpinner, and the last one needs API 21.
 */
package app.ralnovan.assistant.refreshlayout.spinner;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/** A spinner shown below the content, pulled up to load more. */
public abstract class FooterSpinner extends AbstractSpinner {

    public FooterSpinner(@NonNull Context context) {
        super(context);
    }

    public FooterSpinner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterSpinner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FooterSpinner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * SpinnerDelegate tells footers apart by their type, not by this value.
     */
    @SpinnerLocation
    public int getSpinnerLocation() {
        return SpinnerLocation.BOTTOM;
    }

    public abstract void onPullingUp(float offset);

    public abstract void onPullingReleased(float offset);
}
