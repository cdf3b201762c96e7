package app.ralnovan.ancs;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class AncsHelper {

    public static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * @return true when every one of the permissions is granted
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the {@link AncsAppType} bits of the apps whose notifications go to the watch
     */
    public static int getAncsMask(Context context) {
        return UserDefaults.getAncsMask(context);
    }

    public static void setAncsMask(Context context, int mask) {
        UserDefaults.setAncsMask(context, mask);
    }
}
