// Replacement for MPAndroidChart (not served here): holds the paint the chart draws its lines and bars with (callers may put a shader on it).
package com.github.mikephil.charting.renderer;

import android.graphics.Paint;

public class DataRenderer {
    private final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Paint getPaintRender() {
        return mRenderPaint;
    }
}
