package app.ralnovan.assistant.refreshlayout.spinner;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        SpinnerStyle.TRANSLATE,
        SpinnerStyle.AUTO_REFRESH,
})
@Retention(RetentionPolicy.SOURCE)
public @interface SpinnerStyle {

    /** The spinner is moved together with the content. */
    int TRANSLATE = 1;

    /** Refreshing starts as soon as the content is pulled. */
    int AUTO_REFRESH = 5;
}
