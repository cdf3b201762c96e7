// Replacement for MPAndroidChart (not served here): a chart of lines, each data set one line with its fill, circles and values if asked.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A line takes its set's first colour, getColor(): a set may hold one colour whatever its getColor(int) reads
 * (ColorsLineDataSet does).
 */
public class LineChart extends Chart<LineData> {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas c) {
        Paint line = getRenderer().getPaintRender();
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            LineDataSet set = (LineDataSet) mData.getSet(s);
            int n = set.getEntryCount();
            if (n == 0) continue;
            Path path = new Path();
            float x0 = 0, y0 = 0;
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = toPixelX(e.getX()), y = toPixelY(e.getY());
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float mid = (x0 + x) / 2;
                    path.cubicTo(mid, y0, mid, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                x0 = x;
                y0 = y;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(x0, mContent.bottom);
                fill.lineTo(toPixelX(set.getEntryForIndex(0).getX()), mContent.bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                c.drawPath(fill, mPaint);
            }
            line.setStyle(Paint.Style.STROKE);
            line.setColor(set.getColor());
            line.setStrokeWidth(dp(set.getLineWidth()));
            c.drawPath(path, line);

            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = toPixelX(e.getX()), y = toPixelY(e.getY());
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setColor(set.getCircleColor());
                    c.drawCircle(x, y, dp(set.getCircleRadius()), mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mPaint.setColor(set.getCircleHoleColor());
                        c.drawCircle(x, y, dp(set.getCircleHoleRadius()), mPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) drawValue(c, set, e.getY(), x, y - dp(5));
            }
        }
    }

    /** A vertical line through the highlighted value, in its set's highlight colour. */
    @Override
    protected void drawHighlight(Canvas c, Highlight h, Entry e) {
        LineDataSet set = (LineDataSet) mData.getSet(h.getDataSetIndex());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getHighLightColor());
        mPaint.setStrokeWidth(dp(1f));
        // Only a vertical line, 1 dp wide, is drawn here. By default MPAndroidChart also draws a
        // horizontal one and uses the set's highlight line width.
        float x = toPixelX(e.getX());
        c.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
    }
}
