// Stand-in for Umeng's share SDK (com.umeng.socialize.media.UMImage), not the real library: the image
// to share (kept nowhere: nothing is shared).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public enum CompressStyle {
        SCALE
    }

    public CompressStyle compressStyle;

    /**
     * The context and bitmap are dropped here, unlike Umeng's UMImage, which holds the image to
     * share.
     */
    public UMImage(Context context, Bitmap bitmap) {
    }
}
