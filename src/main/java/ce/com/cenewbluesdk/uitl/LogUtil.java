/*
 * Writes debug-level messages under one fixed log tag.
 */
package ce.com.cenewbluesdk.uitl;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "cenewbluesdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
