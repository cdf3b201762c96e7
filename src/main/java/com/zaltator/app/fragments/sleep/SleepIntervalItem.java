/*
 * Vertical item built in code from three text views. The title is read once from the
 * SleepDetailItem attribute, the value is set with setValue in a larger size, and the detail is
 * set with setDetail.
 */
package com.zaltator.app.fragments.sleep;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.shirajo.ctfit.R;

/**
 * 周、月、年睡眠的一项：标题、总值、日均值。标题取自SleepDetailItem的detailItem_title属性。
 */
public class SleepIntervalItem extends LinearLayout {
    private final TextView mValueTextView;
    private final TextView mDetailTextView;

    public SleepIntervalItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView titleTextView = new TextView(context);
        mValueTextView = new TextView(context);
        // Without a unit argument, setTextSize uses scaled pixels, so the value text follows the
        // user's font scale.
        mValueTextView.setTextSize(20);
        mDetailTextView = new TextView(context);
        addView(titleTextView);
        addView(mValueTextView);
        addView(mDetailTextView);
        // When the item is built from code with null attrs, the title stays empty.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SleepDetailItem);
            titleTextView.setText(typedArray.getText(R.styleable.SleepDetailItem_detailItem_title));
            // The TypedArray is released only after the title has been read.
            typedArray.recycle();
        }
    }

    public void setValue(String value) {
        mValueTextView.setText(value);
    }

    public void setDetail(String detail) {
        mDetailTextView.setText(detail);
    }
}
