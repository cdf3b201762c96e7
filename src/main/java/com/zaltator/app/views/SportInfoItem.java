/*
 * A vertical stat tile made of a name, a value and a unit text view, filled either from XML
 * attributes or through setters. Each constructor inflates the layout first and then applies
 * attributes, because the attribute handlers call the setters, which write into the views that
 * init looks up.
 */
package com.zaltator.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.shirajo.ctfit.R;

public class SportInfoItem extends LinearLayout {

    private TextView mNameTextView; //名称

    private TextView mValueTextView;

    private TextView mUnitTextView; //单位


    public SportInfoItem(Context context) {
        super(context);
        init();
        initWithAttrs(null,0);
    }

    public SportInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initWithAttrs(attrs,0);
    }

    public SportInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initWithAttrs(attrs,defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SportInfoItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        initWithAttrs(attrs,defStyleAttr);
    }


    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        inflate(getContext(), R.layout.item_sport_info , this);

        mNameTextView = findViewById(R.id.sportInfoItem_textView_name);
        mValueTextView = findViewById(R.id.sportInfoItem_textView_value);
        mUnitTextView = findViewById(R.id.sportInfoItem_textView_unit);
    }

    /**
     * Null attrs, as passed by the one-argument constructor, leaves the views as inflated.
     */
    private void initWithAttrs(@Nullable AttributeSet attrs, int defStyle) {
        if(attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SportInfoItem, defStyle, 0);
            final int count = a.getIndexCount();
            // Loops only over attributes actually set; the case numbers are positions in
            // R.styleable.SportInfoItem, so reordering that array changes which case handles which
            // attribute. No case sets the name.
            for (int i = 0; i < count; i++) {
                int index = a.getIndex(i);
                switch (index) {
                    case 0: // icon
                        Drawable drawable = a.getDrawable(index);
                        if (drawable != null) {
                            setSportIcon(drawable);
                        }
                        break;
                    case 1: // unit
                        CharSequence unit = a.getText(index);
                        setSportUnit(unit);
                        break;
                    case 2: // value
                        String value = a.getString(index);
                        setSportValue(value);
                        break;
                    default:
                        break;
                }
            }
            // Returns the TypedArray to the framework; it must not be read after this.
            a.recycle();
        }
    }

    /**
     * Like every setter here, does nothing if the inflated layout lacked the view's id.
     */
    public void setSportIcon(Drawable drawable) {
        if(mNameTextView != null) {
            if (drawable != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its intrinsic size first; a null drawable skips this and clears the icon.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            // The icon goes in the bottom slot, under the name text.
            mNameTextView.setCompoundDrawables(null, null, null, drawable);
        }
    }

    /**
     * Loads the resource through ContextCompat, then uses the Drawable overload.
     */
    public void setSportIcon(int resId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        setSportIcon(drawable);
    }

    public void setSportName(CharSequence name) {
        if(mNameTextView != null) {
            mNameTextView.setText(name);
        }
    }

    public void setSportName(int resId) {
        if(mNameTextView != null) {
            // Treats resId as a string resource id, unlike setSportValue(int).
            mNameTextView.setText(resId);
        }
    }

    public void setSportValue(String value) {
        if(mValueTextView != null) {
            mValueTextView.setText(value);
        }
    }

    public void setSportValue(int value) {
        if(mValueTextView != null) {
            // Converts to text first, because TextView.setText(int) would treat the number as a
            // string resource id.
            mValueTextView.setText(Integer.toString(value));
        }
    }

    public void setSportUnit(CharSequence unit) {
        if(mUnitTextView != null) {
            mUnitTextView.setText(unit);
        }
    }

    public void setSportUnit(int resId) {
        if(mUnitTextView != null) {
            mUnitTextView.setText(resId);
        }
    }

}
