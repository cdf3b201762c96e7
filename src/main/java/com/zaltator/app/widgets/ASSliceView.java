/*
 * A RadioGroup subclass whose constructors and onDraw only call the superclass; its private init
 * would set horizontal orientation.
 */
package com.zaltator.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class ASSliceView extends RadioGroup {
    public ASSliceView(Context context) {
        super(context);
    }

    public ASSliceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
