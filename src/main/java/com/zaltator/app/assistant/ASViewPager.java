/*
 * ViewPager that can set its height to fit its tallest child once setNeedsWrapContent(true) is
 * called, instead of using the height it is given.
 */
package com.zaltator.app.assistant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class ASViewPager extends ViewPager {

    private boolean mNeedsWrapContent = false;

    public ASViewPager(@NonNull Context context) {
        super(context);
    }

    public ASViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedsWrapContent(boolean needsWrapContent) {
        mNeedsWrapContent = needsWrapContent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mNeedsWrapContent) {
            // Starts from the height measured in the previous pass, so the pager grows for a
            // taller page but never shrinks; e.g. last 300 with children of 250 and 450 gives 450.
            int height = getMeasuredHeight();
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                // Each page currently attached as a child is measured with the real width and an
                // unbounded height.
                childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int childHeight = childView.getMeasuredHeight();
                if (childHeight > height) {
                    height = childHeight;
                }
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
