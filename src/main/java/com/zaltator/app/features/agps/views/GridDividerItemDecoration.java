/*
 * Draws grid lines between RecyclerView cells laid out by a GridLayoutManager. getItemOffsets
 * reserves a gap to the right of and below every item. onDraw paints only the gaps that lie
 * between two items: the strip left of each item outside the first column and the strip above each
 * item outside the first row. The right and bottom gaps along the outer edge stay unpainted.
 * Column and row come from the adapter position and the span count, which matches the layout only
 * when each item takes one span.
 */
package com.zaltator.app.features.agps.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格分割线
 * <p>
 * RecyclerView ItemDecoration
 *
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private int mDividerWidthH = 1;
    private int mDividerWidthV = 1;
    private int mDividerColor = Color.BLACK;
    private Paint mPaintHorizontal = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every child, so drawing allocates no new Rect.
     */
    private Rect mBounds = new Rect();

    public GridDividerItemDecoration() {
        mPaintHorizontal.setColor(mDividerColor);
    }

    public void setDividerColor(int color) {
        this.mDividerColor = color;
        mPaintHorizontal.setColor(mDividerColor);
    }

    /**
     * The paint color changes at once, but width changes show only when the RecyclerView next lays
     * out and redraws its items.
     */
    public void setDividerWidthH(int width) {
        this.mDividerWidthH = width;
    }

    public void setDividerWidthV(int width) {
        this.mDividerWidthV = width;
    }

    private int getSpanCount(RecyclerView parent) {
        // Throws ClassCastException if the RecyclerView uses any other layout manager.
        return ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Negative widths become zero-sized gaps.
        outRect.set(0, 0, Math.max(0, mDividerWidthH), Math.max(0, mDividerWidthV));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int itemPositionInAdapter = parent.getChildAdapterPosition(child);
            // Example with span count 3: position 4 gives 4 % 3 = 1, so it gets a line in the gap
            // to its left; position 3 gives 0 and is skipped as the first in its row.
            if (itemPositionInAdapter % spanCount == 0) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Steps back by the gap width from the item's decorated left edge, landing in the
            // right gap of the item in the previous column.
            final int left = mBounds.left - mDividerWidthH + Math.round(child.getTranslationX());
            final int right = left + mDividerWidthH;
            final int top = mBounds.top;
            final int bottom = mBounds.bottom;
            c.drawRect(left, top, right, bottom, mPaintHorizontal);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int itemPositionInAdapter = parent.getChildAdapterPosition(child);
            // Position divided by span count is the row, so items in row 0 draw no line above
            // them.
            if (itemPositionInAdapter / spanCount == 0) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            final int right = mBounds.right;
            final int left = mBounds.left;
            // Steps up by the gap width into the bottom gap of the item in the previous row.
            final int top = mBounds.top - mDividerWidthV + Math.round(child.getTranslationY());
            final int bottom = top + mDividerWidthV;
            c.drawRect(left, top, right, bottom, mPaintHorizontal);
        }
    }
}
