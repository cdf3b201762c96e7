/*
 * Writes a message at error level under the caller's tag.
 */
package ce.com.cenewbluesdk.uitl;

import android.util.Log;

public class Lg {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
