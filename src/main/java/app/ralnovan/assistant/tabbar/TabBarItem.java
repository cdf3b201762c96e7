package app.ralnovan.assistant.tabbar;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/** One tab of a {@link TabBar}: an icon (a state-list drawable, "selected" for the current tab) and a title. */
public class TabBarItem {

    @DrawableRes
    final int mIconRes;
    @StringRes
    final int mTitleRes;
    final String mTitle;

    public TabBarItem(@DrawableRes int iconRes, String title) {
        mIconRes = iconRes;
        mTitleRes = 0;
        mTitle = title;
    }

    public TabBarItem(@DrawableRes int iconRes, @StringRes int titleRes) {
        mIconRes = iconRes;
        mTitleRes = titleRes;
        mTitle = null;
    }

    CharSequence getTitle(Context context) {
        return mTitleRes != 0 ? context.getText(mTitleRes) : mTitle;
    }
}
