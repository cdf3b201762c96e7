package app.ralnovan.openshare.fbapi;

import android.content.Context;
import android.content.Intent;

/**
 * Shares {@link ShareBean#bitmap} to Facebook: asks the app, by the broadcast {@link #ACTION_SHARE_FACEBOOK},
 * to open its Facebook share screen, which answers through {@link #onShareResult}.
 */
public class FBUtils {

    public static final String ACTION_SHARE_FACEBOOK = "share_facebook";

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_CANCEL = 2;

    private static IShareCallback sShareCallback;

    public interface IShareCallback {
        void onShareSuccess(String postId);

        void onShareFail();

        void onShareCancel();
    }

    public static void share(Context context, IShareCallback callback) {
        sShareCallback = callback;

        Intent intent = new Intent(ACTION_SHARE_FACEBOOK);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Called by the share screen when it is done; the bitmap is let go.
     */
    public static void onShareResult(int result, String postId) {
        IShareCallback callback = sShareCallback;
        sShareCallback = null;
        ShareBean.bitmap = null;
        if (callback == null) {
            return;
        }
        switch (result) {
            case RESULT_SUCCESS:
                callback.onShareSuccess(postId);
                break;
            case RESULT_CANCEL:
                callback.onShareCancel();
                break;
            default:
                callback.onShareFail();
                break;
        }
    }
}
