/*
 * Shows short toasts from a string resource or from text. The resource overload looks up the text
 * and passes it to the CharSequence overload.
 */
package app.ralnovan.assistant.utils;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class ToastUtils {

    private ToastUtils() {
    }

    public static void toast(Context context, @StringRes int resId) {
        toast(context, context.getText(resId));
    }

    public static void toast(Context context, CharSequence text) {
        // The toast is built on the application context rather than on the caller's context.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
