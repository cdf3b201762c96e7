/*
 * Compound row view with a title text on one side and a detail text on the other, inflated from a
 * layout into this horizontal LinearLayout. Every constructor runs the same init, which finds both
 * text views and then applies any title, detail or drawable given as XML attributes. The public
 * setters change those two views after creation and do nothing if a view was not found.
 */
package com.zaltator.app.fragments.sleep;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.shirajo.ctfit.R;

public class SleepDetailItem extends LinearLayout {

    private TextView mTitleTextView;
    private TextView mDetailTextView;

    public SleepDetailItem(Context context) {
        super(context);
        initWithAttrs(context, null, 0);
    }

    public SleepDetailItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(context, attrs, 0);
    }

    public SleepDetailItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWithAttrs(context, attrs, defStyleAttr);
    }

    public SleepDetailItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWithAttrs(context, attrs, defStyleAttr);
    }

    private void initWithAttrs(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        setOrientation(HORIZONTAL);
        // The layout is attached to this view, so findViewById below searches its children.
        inflate(context, R.layout.item_sleep_details, this);

        mTitleTextView = findViewById(R.id.sleepDetailItem_textView_left);
        mDetailTextView = findViewById(R.id.sleepDetailItem_textView_right);

        if (attrs != null) {
            // Attributes are resolved against defStyleAttr with no default style resource. The
            // array is recycled once all values have been read.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SleepDetailItem, defStyleAttr, 0);

            // Each attribute is applied only if it is present, so unset ones keep whatever the
            // layout defines.
            if (typedArray.hasValue(R.styleable.SleepDetailItem_detailItem_title)) {
                setTitle(typedArray.getText(R.styleable.SleepDetailItem_detailItem_title));
            }
            if (typedArray.hasValue(R.styleable.SleepDetailItem_detailItem_titleDrawable)) {
                setTitleDrawable(typedArray.getDrawable(R.styleable.SleepDetailItem_detailItem_titleDrawable));
            }
            if (typedArray.hasValue(R.styleable.SleepDetailItem_detailItem_detail)) {
                setDetail(typedArray.getText(R.styleable.SleepDetailItem_detailItem_detail));
            }
            if (typedArray.hasValue(R.styleable.SleepDetailItem_detailItem_detailDrawable)) {
                setDetailDrawable(typedArray.getDrawable(R.styleable.SleepDetailItem_detailItem_detailDrawable));
            }

            typedArray.recycle();
        }
    }

    public void setTitle(CharSequence title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public void setTitleDrawable(Drawable drawable) {
        if (mTitleTextView != null) {
            if (drawable != null) {
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its intrinsic size. A null drawable clears the left icon.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            mTitleTextView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void setTitleLeftMargin(int margin) {
        if (mTitleTextView != null) {
            // The cast requires the title view's parent in the inflated layout to be a
            // FrameLayout. The margin is changed in place and shows up on the next layout pass.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTitleTextView.getLayoutParams();
            params.leftMargin = margin;
        }
    }

    public void setDetail(CharSequence detail) {
        if (mDetailTextView != null) {
            mDetailTextView.setText(detail);
        }
    }

    public void setDetailDrawable(Drawable drawable) {
        if (mDetailTextView != null) {
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            mDetailTextView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void setDetailRightMargin(int margin) {
        if (mDetailTextView != null) {
            // Same FrameLayout parent requirement as setTitleLeftMargin, applied to the right
            // margin of the detail view.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDetailTextView.getLayoutParams();
            params.rightMargin = margin;
        }
    }

}
