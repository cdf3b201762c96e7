/*
 * Wraps a SharePlatformType and maps it to the icon and title resources shown in the share grid.
 * Both mappings switch over the same constants. Any other constant falls back to the
 * openshare_ic_twitter and openshare_twitter resources.
 */
package app.ralnovan.openshare.ui;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.ralnovan.openshare.R;
import app.ralnovan.openshare.SharePlatformType;

/**
 * One entry of the share sheet: the platform with its icon and title.
 */
public class SharePlatformModel {

    private final SharePlatformType mPlatformType;

    public SharePlatformModel(SharePlatformType platformType) {
        mPlatformType = platformType;
    }

    public SharePlatformType getPlatformType() {
        return mPlatformType;
    }

    @DrawableRes
    public int getIconRes() {
        // A constant with no case here gets the default icon, so a new platform needs a case in
        // both switches. A null type makes the switch throw NullPointerException.
        switch (mPlatformType) {
            case WECHAT_SESSION:
                return R.drawable.openshare_ic_wechat_session;
            case WECHAT_TIMELINE:
                return R.drawable.openshare_ic_wechat_timeline;
            case WECHAT_FAVORITE:
                return R.drawable.openshare_ic_wechat_favorite;
            case FACEBOOK:
                return R.drawable.openshare_ic_facebook;
            case INSTAGRAM:
                return R.drawable.openshare_ic_instagram;
            default:
                return R.drawable.openshare_ic_twitter;
        }
    }

    @StringRes
    public int getTitleRes() {
        // These cases must match getIconRes, so each platform's title and icon stay paired.
        switch (mPlatformType) {
            case WECHAT_SESSION:
                return R.string.openshare_wechat_session;
            case WECHAT_TIMELINE:
                return R.string.openshare_wechat_timeline;
            case WECHAT_FAVORITE:
                return R.string.openshare_wechat_favorite;
            case FACEBOOK:
                return R.string.openshare_facebook;
            case INSTAGRAM:
                return R.string.openshare_instagram;
            default:
                return R.string.openshare_twitter;
        }
    }
}
