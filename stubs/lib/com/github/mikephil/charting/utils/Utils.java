// Replacement for MPAndroidChart (not served here): the screen density the charts size their lines and texts with (dp).
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class Utils {
    private static DisplayMetrics sMetrics;

    private Utils() {
    }

    public static void init(Context context) {
        sMetrics = context.getResources().getDisplayMetrics();
    }

    public static float convertDpToPixel(float dp) {
        DisplayMetrics m = sMetrics != null ? sMetrics : Resources.getSystem().getDisplayMetrics();
        return dp * m.density;
    }
}
