/*
 * Defines the int values a refresh state may take, checked at compile time through IntDef; the
 * annotation is kept only in source.
 */
package app.ralnovan.assistant.refreshlayout;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        UIRefreshState.NONE,
        UIRefreshState.PULLING_TO_REFRESH,
        UIRefreshState.RELEASE_TO_REFRESH,
        UIRefreshState.REFRESHING,
        UIRefreshState.REFRESH_FINISHED,
})
@Retention(RetentionPolicy.SOURCE)
public @interface UIRefreshState {

    int NONE = 0;

    int PULLING_TO_REFRESH = 1;

    int RELEASE_TO_REFRESH = 2;

    int REFRESHING = 3;

    int REFRESH_FINISHED = 4;

}
