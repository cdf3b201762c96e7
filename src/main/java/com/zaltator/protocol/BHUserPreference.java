/*
 * Keeps one boolean flag in the private SharedPreferences file named UserPreference. The flag
 * reads as true until setNeedSyncUserinfo stores a value.
 */
package com.zaltator.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class BHUserPreference {

    private static final String KEY_BOOL_READUSERINFO = "KEY_BOOL_READUSERINFO";

    private static final String BH_USERPREFERENCE = "UserPreference";

    public static SharedPreferences getDefaultPreference(Context context) {
        return context.getSharedPreferences(BH_USERPREFERENCE,
                Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPreference(Context context, @NonNull String tag) {
        return context.getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

    public static boolean isNeedSyncUserinfo(Context context) {
        // Opening BH_USERPREFERENCE here gives the same file that getDefaultPreference returns, so
        // this read sees what the setter writes.
        SharedPreferences defaultPreference = getPreference(context, BH_USERPREFERENCE);
        return defaultPreference.getBoolean(KEY_BOOL_READUSERINFO, true);
    }

    public static void setNeedSyncUserinfo(Context context, boolean bool) {
        SharedPreferences defaultPreference = getDefaultPreference(context);
        // apply changes the in-memory copy at once and writes to disk in the background, so an
        // immediate read already returns the new value.
        defaultPreference.edit().putBoolean(KEY_BOOL_READUSERINFO, bool).apply();
    }
}
