// Replacement for MPAndroidChart (not served here): a chart of bars, each bar in its data set's getColor(index).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {
    private boolean mFitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Widens the x range by half a bar on each side, where the axis has no minimum or maximum set. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        float half = mFitBars ? mData.getBarWidth() / 2f : 0f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
    }

    @Override
    protected void drawData(Canvas c) {
        Paint p = getRenderer().getPaintRender();
        float half = mData.getBarWidth() / 2f;
        float base = toPixelY(0f);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = (BarDataSet) mData.getSet(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float l = toPixelX(e.getX() - half), r = toPixelX(e.getX() + half);
                if (r < mContent.left || l > mContent.right) continue;
                float top = Math.min(toPixelY(e.getY()), base), bottom = Math.max(toPixelY(e.getY()), base);
                p.setStyle(Paint.Style.FILL);
                p.setColor(set.getColor(i));
                c.drawRect(l, top, r, bottom, p);
                if (set.getBarBorderWidth() > 0) {
                    p.setStyle(Paint.Style.STROKE);
                    // Borders are always black here, whatever border colour the set was given,
                    // unlike MPAndroidChart, which strokes them in the set's bar border colour.
                    p.setColor(Color.BLACK);
                    p.setStrokeWidth(dp(set.getBarBorderWidth()));
                    c.drawRect(l, top, r, bottom, p);
                }
                if (set.isDrawValuesEnabled()) drawValue(c, set, e.getY(), (l + r) / 2, top - dp(2));
            }
        }
    }
}
