/*
 * Stores and reads settings as strings in one private SharedPreferences file. save writes a string
 * value, and loadInt reads it back through load and parses it, falling back to the caller's
 * default. All three methods lock on the class.
 */
package com.zaltator.app.camera.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SPConfigUtil {

    private static final String TAG = "SPConfigUtil";

    private static final String SP_NAME = "SPConfigUtil";

    public static synchronized int loadInt(final String key, int defaultValue, final Context context) {
        String result = load(key, context);
        try {
            // A missing key gives null, and null or non-numeric text makes parseInt throw, so the
            // default is returned; stored "12" gives 12.
            defaultValue = Integer.parseInt(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    private static synchronized String load(final String key, final Context context) {
        if (context == null) {
            return null;
        }
        String result = null;
        try {
            result = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, null);
        } catch (final Exception e) {
        }
        return result;
    }

    public static synchronized void save(final String key, final String value,
                                         final Context context) {
        // A null value is dropped rather than stored, so it never clears an existing key.
        if (context == null || value == null) {
            return;
        }
        try {
            @SuppressLint("CommitPrefEdits")
            final SharedPreferences.Editor editor = context
                    .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                    .edit();
            editor.putString(key, value);
            editor.apply();
        } catch (final Exception e) {
            Log.e(TAG, e.toString());

        }

    }
}
