/*
 * A vertical, horizontally centered pair of TextViews showing a title above a value, with the same
 * padding, spacing and colors as AgpsThreeTextView but no unit row. Text can come from the setters
 * or from the AgpsTwoTextView XML attributes, which init reads once.
 */
package com.zaltator.app.features.agps.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltator.app.assistant.Dimens;
import com.shirajo.ctfit.R;

public class AgpsTwoTextView extends LinearLayout {
    public AgpsTwoTextView(Context context) {
        super(context);
        this.init(context, null);
    }

    public AgpsTwoTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    private int spacing = 0;

    TextView mTitleTv;
    TextView mValueTv;

    private void init(Context context, @Nullable AttributeSet attrs) {
        // Creates the TextViews before the attributes are applied through the setters.
        this.loadSubviews();

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AgpsTwoTextView);

            // Styleable index 0 sets the title and index 1 the value.
            if (typedArray.hasValue(0)) {
                this.setTitle(typedArray.getText(0));
            }

            if (typedArray.hasValue(1)) {
                this.setValue(typedArray.getText(1));
            }

            typedArray.recycle();
        }
    }

    private void loadSubviews() {
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        int padding8 = Dimens.dp8(this.getContext());
        // Applies 8 dp of padding on all four sides.
        this.setPadding(padding8, padding8, padding8, padding8);

        spacing = Dimens.dp2px(this.getContext(), 4);

        mTitleTv = this.newTextView();
        mValueTv = this.newValueTextView();

        this.addView(mTitleTv);
        this.addView(mValueTv);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        LayoutParams params = super.generateDefaultLayoutParams();

        // The title, added first, gets no top margin; the value gets the 4 dp spacing.
        if (this.getChildCount() > 0) params.topMargin = spacing;

        return params;
    }

    private TextView newTextView() {
        TextView tv = new TextView(this.getContext());
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextColor(this.getResources().getColor(R.color.lightGray));
        tv.setTextSize(13);

        return tv;
    }

    private TextView newValueTextView() {
        TextView tv = new TextView(this.getContext());
        // White at 13 sp, unlike the lightGray title.
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(13);

        return tv;
    }

    // region getters & setters
    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setValue(CharSequence value) {
        mValueTv.setText(value);
    }
    // endregion
}
