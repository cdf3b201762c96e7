/*
 * A LinearLayout that clips its own drawing, background and children included, to a rounded
 * rectangle the size of the view. Every constructor ends in init, which sets all four corners to
 * 10 dp in pixels. setCornerRadius can then replace them corner by corner, and draw rebuilds the
 * clip path on each pass while rounding is enabled, so a change shows on the next draw.
 */
package app.ralnovan.assistant.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class RoundCornerLinearLayout extends LinearLayout {

    private static final int DEFAULT_CORNER_RADIUS = 10;

    /**
     * Eight values as Path.addRoundRect expects: an x and y radius pair per corner, in the order
     * top-left, top-right, bottom-right, bottom-left.
     */
    private final float[] mCornerRadius = new float[8];

    private final Path path = new Path();

    private Bitmap mBitmapMask;

    private boolean mRoundCornerEnable = true;

    public RoundCornerLinearLayout(Context context) {
        super(context);

        init();
    }

    public RoundCornerLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RoundCornerLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoundCornerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {

        // Converts dp to pixels and rounds to the nearest whole pixel: at density 2.0, 10 * 2.0 +
        // 0.5 = 20.5, truncated to 20; at density 1.5, 15.5 gives 15.
        int radius = (int) ((DEFAULT_CORNER_RADIUS * getContext().getResources().getDisplayMetrics().density) + 0.5);
        setCornerRadius(radius, radius, radius, radius);
    }

    /**
     * Each corner gets the same x and y radius, so every corner is a circular arc rather than an
     * elliptical one.
     */
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        mCornerRadius[0] = topLeft;
        mCornerRadius[1] = topLeft;
        mCornerRadius[2] = topRight;
        mCornerRadius[3] = topRight;
        mCornerRadius[4] = bottomRight;
        mCornerRadius[5] = bottomRight;
        mCornerRadius[6] = bottomLeft;
        mCornerRadius[7] = bottomLeft;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mRoundCornerEnable) {

            // Reset on every draw because the view's size can change between passes, and a stale
            // path would clip to the old bounds.
            path.reset();
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mCornerRadius, Path.Direction.CW);
            // The clip is set before super.draw, so the background and all children are cut to the
            // rounded shape.
            canvas.clipPath(path);
        }

        super.draw(canvas);
    }

    public boolean isRoundCornerEnable() {
        return mRoundCornerEnable;
    }

    public void setRoundCornerEnable(boolean roundCornerEnable) {
        this.mRoundCornerEnable = roundCornerEnable;
    }

}
