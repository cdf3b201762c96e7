/*
 * Gives the table package its own dp2px, passing the call straight to the shared utils
 * DimensionUtils.
 */
package app.ralnovan.assistant.uitableview;

import android.content.Context;

public class DimensionUtils {

    private DimensionUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return app.ralnovan.assistant.utils.DimensionUtils.dp2px(context, dp);
    }
}
