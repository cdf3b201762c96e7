/*
 * Vertical compound view that inflates a fixed layout and shows an icon, a value text and a total
 * text. The XML constructor passes its styled attributes through the same setters that callers use
 * later, so both paths fill the child views the same way.
 */
package com.zaltator.app.fragments.sport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.shirajo.ctfit.R;

public class SportAverageItem extends LinearLayout {

    private ImageView mTitleTextView;
    private TextView mValueTextView;
    private TextView mTotalTextView;

    public SportAverageItem(Context context) {
        super(context);
        initWithAttrs(context, null);
    }

    public SportAverageItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(context, attrs);
    }

    private void initWithAttrs(Context context, @Nullable AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);

        // Must run before the findViewById calls, since the three child views exist only once the
        // layout is inflated into this container.
        inflate(context, R.layout.item_sport_average, this);

        mTitleTextView = findViewById(R.id.sportAverageItem_textView_title);
        mValueTextView = findViewById(R.id.sportAverageItem_textView_average);
        mTotalTextView = findViewById(R.id.sportAverageItem_textView_total);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SportAverageItem);

            // Attributes are read by position in the SportAverageItem styleable: index 0 is the
            // icon, index 2 the value and index 1 the total, so reordering the styleable entries
            // would shift these.
            Drawable icon = array.getDrawable(0);
            setTitleDrawable(icon);

            String value = array.getString(2);
            setValue(value);

            String total = array.getString(1);
            setTotal(total);

            // Hands the TypedArray back to the framework, so it must not be read after this call.
            array.recycle();
        }
    }

    public void setTitle(CharSequence title) {
    }
    
    public void setTitleDrawable(Drawable drawable) {
        mTitleTextView.setBackground(drawable);
    }
    
    public void setValue(String value) {
        if (mValueTextView != null) {
            mValueTextView.setText(value);
        }
    }
    
    public void hideTotalTV() {
        if (mTotalTextView != null) {
            // GONE removes the total from layout so it takes no space, unlike INVISIBLE.
            mTotalTextView.setVisibility(GONE);
        }
    }
    
    public void setTotal(String total) {
        if (mTotalTextView != null) {
            mTotalTextView.setText(total);
        }
    }
    
}
