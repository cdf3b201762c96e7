/*
 * Chart marker drawn as a black-tinted balloon with 10sp white text, placed and clamped exactly
 * like BalloonMarker. For candle entries it shows the high value. For other entries it builds a
 * "high/low" label from two static arrays indexed by the entry's x, and it leaves the text
 * unchanged while either array is null. Because the arrays are static, every instance shares them,
 * and they must be filled before a point is highlighted.
 */
package com.zaltator.app.fragments.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltator.app.assistant.ColorUtils;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.shirajo.ctfit.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class BloodMarker extends FrameLayout implements IMarker {
    /**
     * Held weakly; while empty, only the left and top edges are clamped when placing the balloon.
     */
    private WeakReference<Chart> mWeakChart;
    protected TextView mTextView;

    private MPPointF mOffset = new MPPointF();
    /**
     * Shared result object that getOffsetForDrawingAtPoint overwrites on each call.
     */
    private MPPointF mOffset2 = new MPPointF();

    private CharSequence mSuffix = null;
    private String mFormat = "%.1f";

    /**
     * Shared by all BloodMarker instances; they are read at the entry's x truncated to int, so
     * they need an element for every x that can be highlighted. bloodHs holds the high values and
     * bloodLs the low values.
     */
    public static int[] bloodHs = null;
    public static int[] bloodLs = null;

    public BloodMarker(@NonNull Context context) {
        super(context);
        initialize();
    }

    private void initialize() {

        setBackgroundResource(R.drawable.bg_chart_marker);
        setBackgroundTintList(ColorUtils.colors(Color.BLACK));

        mTextView = new TextView(getContext());
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(10f);
        mTextView.setMinimumWidth(getBackground().getIntrinsicWidth());
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(mTextView, params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public void setSuffix(CharSequence suffix) {
        mSuffix = suffix;
    }

    /**
     * Sets the offset for the current MarkerView specifying the from where the
     * drawing of the marker should start. Note that the offset provides the
     * possibility to let the marker "overdraw" the actual chart borders.
     */
    public void setOffset(MPPointF offset) {
        mOffset = offset;
        if (mOffset == null) {
            mOffset = new MPPointF();
        }
    }

    /**
     * Sets the offset for the current marker.
     */
    public void setOffset(float offsetX, float offsetY) {
        mOffset.x = offsetX;
        mOffset.y = offsetY;
    }

    @Override
    public MPPointF getOffset() {
        // Centres the balloon over the point with its bottom on it; width 80 and height 40 give
        // (-40, -40), and both are zero before the first layout.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    public void setChartView(Chart chart) {
        mWeakChart = new WeakReference<>(chart);
    }

    public Chart getChartView() {
        return (mWeakChart == null ? null : mWeakChart.get());
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        mOffset2.x = offset.x;
        mOffset2.y = offset.y;

        Chart chart = getChartView();

        float width = getWidth();
        float height = getHeight();

        // With chart width 300, posX 290, width 80 and x offset -40, the right edge would reach
        // 330, so the offset becomes 300 - 290 - 80 = -70.
        if (posX + mOffset2.x < 0) {
            mOffset2.x = -posX;
        } else if (chart != null && posX + width + mOffset2.x > chart.getWidth()) {
            mOffset2.x = chart.getWidth() - posX - width;
        }

        // A point closer to the top than the balloon's height is moved so the top edge is 0, e.g.
        // posY 10 with offset -40 becomes -10.
        if (posY + mOffset2.y < 0) {
            mOffset2.y = -posY;
        } else if (chart != null && posY + height + mOffset2.y > chart.getHeight()) {
            mOffset2.y = chart.getHeight() - posY - height;
        }

        return mOffset2;
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // The view is sized and positioned at the origin before the text is set; draw depends on
        // this layout for its offset.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getSuggestedMinimumWidth(), View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(getSuggestedMinimumHeight(), View.MeasureSpec.UNSPECIFIED);
        measure(widthSpec, heightSpec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        updateContent(entry);
    }

    /**
     * Draws the marker on the given position on the screen with the given Canvas object.
     */
    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);

        // Save and restore keep the translation local to this marker's drawing.
        int saveId = canvas.save();
        // translate to the correct position and draw
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    protected void updateContent(Entry e) {
        if (e instanceof CandleEntry) {
            float high = ((CandleEntry) e).getHigh();

            String content = String.format(Locale.getDefault(), mFormat, high);
            if (mSuffix != null) {
                content += mSuffix;
            }
            mTextView.setText(content);
        } else {
            // Returning here keeps whatever text the label showed for the previous entry.
            if (bloodHs == null || bloodLs == null) return;
            // Show "high/low": the entry is either the high or the low value of that index
            String content;
            // The entry counts as the high when its y, truncated to int, equals bloodHs at its x.
            // For x 2 with bloodHs[2] = 120 and bloodLs[2] = 80, y 120 gives "120.0/80" and y 80
            // gives "120/80.0". Only the entry's own value passes through the format string; the
            // other value prints as a bare int.
            if (bloodHs[(int) e.getX()] == (int) e.getY()) {
                content = String.format(Locale.getDefault(), mFormat, e.getY()) + "/" + bloodLs[(int) e.getX()];
            } else {
                content = bloodHs[(int) e.getX()] + "/" + String.format(Locale.getDefault(), mFormat, e.getY());
            }
            if (mSuffix != null) {
                content += mSuffix;
            }
            mTextView.setText(content);
        }
    }
}
