/*
 * Draws a grey ring with a blue arc clockwise from the top for progress 0 to 100, and a text
 * centred inside.
 */
package com.zaltator.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.ralnovan.assistant.utils.DimensionUtils;

/**
 * 圆环进度条（0~100），中间显示文字。
 */
public class RoundProgressBar extends View {
    private int mProgress;
    private String mTextContent = "";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextContent(String text) {
        mTextContent = text;
        invalidate();
    }

    public void setProgress(int progress) {
        // Values outside 0 to 100 are clamped, so the arc never exceeds a full circle.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = DimensionUtils.dp2px(getContext(), 8);
        // The stroke is centred on the path, so taking a full stroke off the radius keeps the ring
        // inside the view with room to spare.
        float radius = Math.min(getWidth(), getHeight()) / 2.f - stroke;
        float cx = getWidth() / 2.f, cy = getHeight() / 2.f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xFFE0E0E0);
        canvas.drawOval(oval, mPaint);
        mPaint.setColor(0xFF2196F3);
        // 3.6 degrees per percent from -90, the top: progress 25 sweeps 90 degrees, to 3 o'clock.
        canvas.drawArc(oval, -90, mProgress * 3.6f, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(DimensionUtils.sp2px(getContext(), 18));
        // Adding a third of the text size to the baseline roughly centres the text vertically.
        canvas.drawText(mTextContent, cx, cy + mPaint.getTextSize() / 3, mPaint);
    }
}
