/*
 * Source-only int constants for where a spinner sits: undefined (0) or one of four sides (1 to 4),
 * checked by the IntDef lint annotation.
 */
package app.ralnovan.assistant.refreshlayout.spinner;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        SpinnerLocation.UNDEFINED,
        SpinnerLocation.LEFT,
        SpinnerLocation.TOP,
        SpinnerLocation.RIGHT,
        SpinnerLocation.BOTTOM,
})
@Retention(RetentionPolicy.SOURCE)
public @interface SpinnerLocation {

    int UNDEFINED = 0;

    int LEFT = 1;

    int TOP = 2;

    int RIGHT = 3;

    int BOTTOM = 4;
}
