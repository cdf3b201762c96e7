/*
 * Stores booleans and strings in one private SharedPreferences file through a shared instance.
 * getInstance builds a new instance whenever it gets a different application context. Writes use
 * apply, so they are saved in the background. A missing key reads as false or null.
 */
package com.zaltator.app.features.agps.uitls;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的 SharedPreferences 存取
 */
public class Tools {
    private static final String PREFS_NAME = "Tools";

    private static Tools sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private Tools(Context appContext) {
        mContext = appContext;
        mPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized Tools getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The application context is compared by reference, not by equals.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new Tools(appContext);
        }
        return sInstance;
    }

    public boolean getBooleanSwatch(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
