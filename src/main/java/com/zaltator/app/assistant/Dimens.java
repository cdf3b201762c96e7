/*
 * Converts dp and sp values to pixels via DimensionUtils. The shortcuts fix the value at 8 dp, 16
 * dp or 15 sp for the given context.
 */
package com.zaltator.app.assistant;

import android.content.Context;

import app.ralnovan.assistant.utils.DimensionUtils;

/**
 * 常用尺寸，换算交给DimensionUtils。
 */
public class Dimens {

    public static int dp2px(Context context, int dp) {
        return DimensionUtils.dp2px(context, dp);
    }

    public static int dp8(Context context) {
        return dp2px(context, 8);
    }

    public static int dp16(Context context) {
        return dp2px(context, 16);
    }

    public static int sp15(Context context) {
        return DimensionUtils.sp2px(context, 15);
    }
}
