/*
 * Public, mutable fields describing one WeChat share, with the kind of share picked by shareType.
 * The message and description fields serve a text share and the bitmap serves an image share;
 * getShareBitmap returns that bitmap field.
 */
package app.ralnovan.openshare.wxapi;

import android.graphics.Bitmap;

import app.ralnovan.openshare.ShareEntry;
import app.ralnovan.openshare.WeChatShareHelper;

/**
 * What to share: a text ({@link WeChatShareHelper#SHARE_TYPE_TEXT}) or an image
 * ({@link WeChatShareHelper#SHARE_TYPE_IMAGE}).
 */
public class WxShareEntry extends ShareEntry {

    @WeChatShareHelper.ShareType
    public int shareType;

    public String shareMessage;

    public String shareDescription;

    /**
     * Null until it is assigned; the getter below returns it as is.
     */
    public Bitmap sharedBitmap;

    public WxShareEntry(@WeChatShareHelper.ShareType int shareType) {
        this.shareType = shareType;
    }

    public Bitmap getShareBitmap() {
        return sharedBitmap;
    }
}
