/*
 * Shows three stacked, horizontally centred text lines inflated from a layout. The attribute
 * constructor reads an optional text, colour and pixel size for each line from the cell's
 * styleable attributes, then applies them through the same setters that callers use. The setters
 * treat null text, colour 0 and sizes of 0 or less as "no value" and leave the current setting in
 * place. Empty but non-null text on the second line hides that line instead of setting it.
 */
package com.zaltator.app.fragments.exercise;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shirajo.ctfit.R;

public class ExerciseDetailAttrCell extends LinearLayout {

    /**
     * Bound in onViewCreated, which both constructors call before any setter runs.
     */
    private TextView textView1, textView2, textView3;

    public ExerciseDetailAttrCell(Context context) {
        super(context);
        onViewCreated();
    }

    public ExerciseDetailAttrCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        onViewCreated();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExerciseDetailAttrCell);

        // 默认样式
        int textColor1 = 0;
        int textColor2 = 0;
        int textColor3 = 0;
        // Default of 15 sp converted to pixels and later applied with COMPLEX_UNIT_PX, e.g. a
        // scaledDensity of 2.0 gives 30 px.
        int textSize1 = sp2px(getContext(), 15);
        int textSize2 = sp2px(getContext(), 15);
        int textSize3 = sp2px(getContext(), 15);

        // 需要设置的内容
        CharSequence text1 = null, text2 = null, text3 = null;

        if (typedArray != null) {
            int cnt = typedArray.getIndexCount();
            // getIndexCount and getIndex visit only the attributes actually set on the view, so
            // the rest keep their defaults.
            for (int i = 0; i < cnt; i ++) {
                int index = typedArray.getIndex(i);
                // Styleable indices: text, color and size for each of the three lines
                switch (index) {
                    case 0:
                        text1 = typedArray.getText(index);
                        break;
                    case 1:
                        textColor1 = typedArray.getColor(index, textColor1);
                        break;
                    case 2:
                        textSize1 = typedArray.getDimensionPixelSize(index, textSize1);
                        break;

                    case 3:
                        text2 = typedArray.getText(index);
                        break;
                    case 4:
                        textColor2 = typedArray.getColor(index, textColor2);
                        break;
                    case 5:
                        textSize2 = typedArray.getDimensionPixelSize(index, textSize2);
                        break;
                    case 6:
                        text3 = typedArray.getText(index);
                        break;
                    case 7:
                        textColor3 = typedArray.getColor(index, textColor2);
                        break;
                    case 8:
                        textSize3 = typedArray.getDimensionPixelSize(index, textSize3);
                        break;
                    default:
                        break;
                }
            }
            // The TypedArray must not be read after recycle.
            typedArray.recycle();
        }
        // Text left null because its attribute was absent does not replace the text from the
        // layout.
        setText1(text1);
        setText1Color(textColor1);
        // Sizes are applied in pixels here; the public size setters go through
        // TextView.setTextSize(float), which reads its value as sp.
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);
        setText2(text2);
        setText2Color(textColor2);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
        setText3(text3);
        setText3Color(textColor3);
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
    }

    protected void onViewCreated() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // attachToRoot is true, so the layout's views become children of this cell and
        // findViewById can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_exercise_attr, this, true);

        textView1 = findViewById(R.id.exerciseAttrCell_textView1);
        textView2 = findViewById(R.id.exerciseAttrCell__textView2);
        textView3 = findViewById(R.id.exerciseAttrCell__textView3);
    }

    public TextView getTextView2() {
        return textView2;
    }

    public void setText1(CharSequence text) {
        if (text != null) {
            textView1.setText(text);
        }
    }

    public void setText1Size(int textSize) {
        // The value is taken as sp; 0 or less is ignored.
        if (textSize > 0) {
            textView1.setTextSize(textSize);
        }
    }

    public void setText1Color(int textColor) {
        // Because 0 is skipped, a colour whose int value is 0 cannot be set through this method.
        if (textColor != 0) {
            textView1.setTextColor(textColor);
        }
    }

    public void setText2(CharSequence text) {
        if (text != null) {
            // GONE removes the line from layout; later non-empty text only sets the text and does
            // not make the line visible again.
            if (TextUtils.isEmpty(text)) {
                textView2.setVisibility(GONE);
            }else {
                textView2.setText(text);
            }
        }
    }

    public void setText2Size(int textSize) {
        if (textSize > 0) {
            textView2.setTextSize(textSize);
        }
    }

    public void setText2Color(int textColor) {
        if (textColor != 0) {
            textView2.setTextColor(textColor);
        }
    }

    public void setText3(CharSequence text) {
        if (text != null) {
            textView3.setText(text);
        }
    }

    public void setText3Size(int textSize) {
        if (textSize > 0) {
            textView3.setTextSize(textSize);
        }
    }

    public void setText3Color(int textColor) {
        if (textColor != 0) {
            textView3.setTextColor(textColor);
        }
    }

    public static int sp2px(Context context, float spVal) {
        // Rounds to the nearest pixel, e.g. 15 sp at a scaledDensity of 1.5 is 22.5, plus 0.5
        // gives 23.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return(int) (spVal * scale + 0.5f);
    }
}
