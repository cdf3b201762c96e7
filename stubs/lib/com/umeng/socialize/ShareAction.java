// Stand-in for Umeng's share SDK (com.umeng.socialize.ShareAction), not the real library: it shares
// nothing and answers as if the platform's app were not installed.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        if (mListener != null) {
            mListener.onStart(mPlatform);
            mListener.onError(mPlatform, new IllegalStateException(mPlatform + " is not installed"));
        }
    }
}
