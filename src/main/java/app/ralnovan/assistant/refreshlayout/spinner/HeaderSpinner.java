/*
 * Base for spinners placed above the content of the refresh layout. It fixes getSpinnerLocation to
 * TOP and leaves subclasses to react to the pull-down distance and its release. The four
 * constructors only pass their arguments to AbstractSpinner, and the last one needs API 21.
 */
package app.ralnovan.assistant.refreshlayout.spinner;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/** A spinner shown above the content, pulled down to refresh. */
public abstract class HeaderSpinner extends AbstractSpinner {

    public HeaderSpinner(@NonNull Context context) {
        super(context);
    }

    public HeaderSpinner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderSpinner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HeaderSpinner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * SpinnerDelegate gives the refresh wording to any spinner that is not a FooterSpinner, so
     * headers get it by type rather than by this value.
     */
    @SpinnerLocation
    public int getSpinnerLocation() {
        return SpinnerLocation.TOP;
    }

    public abstract void onPullingDown(float offset);

    public abstract void onPullingReleased(float offset);
}
