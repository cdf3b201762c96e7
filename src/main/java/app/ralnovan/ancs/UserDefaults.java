/*
 * Keeps an int mask in the private SharedPreferences file "UserDefaults" and builds an app-named
 * path under external storage.
 */
package app.ralnovan.ancs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

class UserDefaults {
    private static final String PREF_ANCS_MASK = "PREF_ANCS_MASK";

    private static SharedPreferences standard(Context context) {
        return context.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
    }

    public static int getAncsMask(Context context) {
        // Each (1 << n) - 1 is a subset of the largest one, so the default is (1 << 13) - 1 =
        // 8191, the low 13 bits set.
        return standard(context).getInt(PREF_ANCS_MASK, (1 << 8) - 1 | (1 << 9) - 1 | (1 << 10) - 1 | (1 << 11) - 1 | (1 << 12) - 1 | (1 << 13) - 1);
    }

    public static void setAncsMask(Context context, int mask) {
        // apply() writes to disk asynchronously, but a following getAncsMask already sees the new
        // value in memory.
        standard(context).edit().putInt(PREF_ANCS_MASK, mask).apply();
    }



    /**
     * The path is the external storage root plus the package name; no directory is created here.
     */
    public static String getExternalRootPath(Context context) {
        return
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName();
    }
}
