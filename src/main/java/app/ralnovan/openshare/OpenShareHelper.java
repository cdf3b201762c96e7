/*
 * Holds a static WeChat app id and a lazily created single instance. Set the app id first, then
 * call init, which keeps the application context and registers the id through the WeChat SDK.
 * captureScreen stands apart: it renders an activity's window into a bitmap.
 */
package app.ralnovan.openshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class OpenShareHelper {

    /**
     * This is static and is read only by init, so it must be set before init runs. A null or empty
     * id makes init skip registration.
     */
    private static String sAppIdForWeChat;

    private static OpenShareHelper sInstance;

    private Context mContext;

    public static void setAppIdForWeChat(String appId) {
        sAppIdForWeChat = appId;
    }

    public static String getAppIdForWeChat() {
        return sAppIdForWeChat;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized OpenShareHelper getInstance() {
        if (sInstance == null) {
            sInstance = new OpenShareHelper();
        }
        return sInstance;
    }

    /**
     * Registers the app with WeChat under the app id set before.
     */
    public void init(Context context) {
        // Keeping the application context means the long-lived singleton holds no reference to an
        // Activity.
        mContext = context.getApplicationContext();
        if (!TextUtils.isEmpty(sAppIdForWeChat)) {
            WXAPIFactory.createWXAPI(mContext, sAppIdForWeChat, true).registerApp(sAppIdForWeChat);
        }
    }

    /**
     * @return a snapshot of the activity's window, or null while it has no size
     */
    public static Bitmap captureScreen(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Before the first layout the decor view has zero size, and createBitmap would throw on a
        // zero width or height.
        if (decorView.getWidth() <= 0 || decorView.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080x2340 window takes about 10 MB.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
