/*
 * Holds one button's style, title and click handler for ActionSheet. The title is either a string
 * resource read at display time or a fixed CharSequence, depending on which constructor was used.
 */
package app.ralnovan.assistant.actionsheet;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/** One button of an {@link ActionSheet}; the handler (may be null) runs when it is clicked. */
public class AlertAction {

    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_CANCEL = 1;
    public static final int STYLE_DESTRUCTIVE = 2;

    private final int mStyle;
    @StringRes
    private final int mTitleRes;
    private final CharSequence mTitle;
    private final ActionHandler mHandler;
    /**
     * Caller-defined integer that this class never reads; it starts at 0.
     */
    private int mTag;

    public AlertAction(int style, @StringRes int titleRes, @Nullable ActionHandler handler) {
        mStyle = style;
        mTitleRes = titleRes;
        mTitle = null;
        mHandler = handler;
    }

    public AlertAction(int style, CharSequence title, @Nullable ActionHandler handler) {
        mStyle = style;
        mTitleRes = 0;
        mTitle = title;
        mHandler = handler;
    }

    public static AlertAction defaultAction(@StringRes int titleRes, @Nullable ActionHandler handler) {
        return new AlertAction(STYLE_DEFAULT, titleRes, handler);
    }

    public static AlertAction cancelAction(@StringRes int titleRes, @Nullable ActionHandler handler) {
        return new AlertAction(STYLE_CANCEL, titleRes, handler);
    }

    public int getStyle() {
        return mStyle;
    }

    public CharSequence getTitle(Context context) {
        // A resource id of 0 marks the CharSequence form, so passing 0 to the resource constructor
        // gives a null title.
        return mTitleRes != 0 ? context.getText(mTitleRes) : mTitle;
    }

    @Nullable
    public ActionHandler getHandler() {
        return mHandler;
    }

    public void setTag(int tag) {
        mTag = tag;
    }

    public int getTag() {
        return mTag;
    }
}
