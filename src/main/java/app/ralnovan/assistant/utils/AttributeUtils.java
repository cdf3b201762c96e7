package app.ralnovan.assistant.utils;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

public class AttributeUtils {

    private AttributeUtils() {
    }

    /** The colour the context's theme gives {@code attr}, 0 when the theme has none. */
    @ColorInt
    public static int fetchAttributeColor(Context context, @AttrRes int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }
}
