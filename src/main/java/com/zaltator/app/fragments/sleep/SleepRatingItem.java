/*
 * LinearLayout with no added behaviour. Its attribute constructor lets layouts inflate it by class
 * name.
 */
package com.zaltator.app.fragments.sleep;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * 睡眠质量一栏：其内容由布局给出。
 */
public class SleepRatingItem extends LinearLayout {

    public SleepRatingItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
