package app.ralnovan.ancs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lets through the notifications of the apps whose {@link AncsAppType} is in the ANCS mask. While
 * registered it follows the mask as the settings change it.
 */
class AncsFilter implements SharedPreferences.OnSharedPreferenceChangeListener {

    // the store of ancs.UserDefaults
    private static final String PREFS_NAME = "UserDefaults";

    private final Context mContext;
    private int mAncsMask;

    AncsFilter(Context context) {
        mContext = context;
        mAncsMask = AncsHelper.getAncsMask(context);
    }

    void register(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        mAncsMask = AncsHelper.getAncsMask(context);
    }

    void unregister(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    boolean isAllowed(String packageName) {
        int appType = AncsAppPlatform.getAppType(packageName);
        return (mAncsMask & appType) == appType;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        mAncsMask = AncsHelper.getAncsMask(mContext);
    }
}
