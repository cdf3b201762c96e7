package app.ralnovan.assistant.tabbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.WindowManager;

public class Utils {
    /** If no color is defined in the current theme */
    public static final int NO_COLOR = 0;

    private Utils() {
    }

    /**
     * @param context used to access the window manager
     * @return the current width (in pixels) of the screen
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * Extracts a color from the current context, used to get the accent color from the theme.
     *
     * @param context Context
     * @param id      attribute id
     * @return extracted color from the current context's theme
     */
    public static int fetchContextColor(Context context, int id) {
        // A fresh TypedValue's data field is 0, so no extra style is applied and the attribute
        // resolves from the context's theme alone.
        TypedArray arr = context.obtainStyledAttributes(new TypedValue().data,
                new int[]{
                        id
                });

        // Index 0 is the only attribute requested. NO_COLOR is also fully transparent black, so
        // callers can't tell a missing color from a transparent one.
        int color = arr.getColor(0, NO_COLOR);
        // The array must not be read after recycling.
        arr.recycle();

        return color;
    }

    public static int fetchAccentColor(Context context) {
        // Below API 21 the attribute is looked up by name in the app package. getIdentifier
        // returns 0 when the name is not found.
        return Build.VERSION.SDK_INT >= 21 ?
                fetchContextColor(context, android.R.attr.colorAccent) :
                fetchContextColor(context, context.getResources().getIdentifier("colorAccent", "attr", context.getPackageName()));
    }

    public static int fetchPrimaryColor(Context context) {
        return Build.VERSION.SDK_INT >= 21 ?
                fetchContextColor(context, android.R.attr.colorPrimary) :
                fetchContextColor(context, context.getResources().getIdentifier("colorPrimary", "attr", context.getPackageName()));
    }


    /**
     * Converts dp to pixels.
     *
     * @param context Context
     * @return the amount of pixels to fit dp dimensions
     */
    public static int dp2px(Context context, float dp) {
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        // Rounds to the nearest pixel, e.g. 4 dp at density 2.625 gives 10.5, which rounds to 11.
        return Math.round(pixels);
    }
}
