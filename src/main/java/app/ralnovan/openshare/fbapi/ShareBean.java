package app.ralnovan.openshare.fbapi;

import android.graphics.Bitmap;

/**
 * The image handed to the Facebook share screen.
 */
public class ShareBean {
    public static Bitmap bitmap;
}
