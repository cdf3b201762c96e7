/*
 * Shows two CircleSlider widgets from the test_circle_picker layout and logs their selected values
 * to Logcat each time a thumb moves.
 */
package com.zaltator.app.fragments;

import android.util.Log;

import com.zaltator.app.widgets.CircleSlider;
import com.shirajo.ctfit.R;

public class TestFragment extends BaseFragment
{

    private static final String TAG = "TestFragment";

    @Override
    protected int getLayoutId() {
        return R.layout.test_circle_picker;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        CircleSlider circleSlider = findViewById(R.id.circleSlider);
        // The first slider holds a single value, starting at 12.
        circleSlider.setSelectedValue(12);
        circleSlider.setOnValueChangedListener(new CircleSlider.OnValueChangedListener() {
            @Override
            public void onValueChanged(CircleSlider circleSlider, int movedThumb) {
                Log.d(TAG, "onValueChanged: " + circleSlider.getSelectedValue());
            }
        });



        CircleSlider circleSlider2 = findViewById(R.id.circleSlider2);
        // The second slider uses style 2 and has both a start (7) and an end (22) value; its
        // listener logs both ends.
        circleSlider2.setStyle(2);
        circleSlider2.setSelectedValue(7);
        circleSlider2.setEndSelectedValue(22);
        circleSlider2.setOnValueChangedListener(new CircleSlider.OnValueChangedListener() {
            @Override
            public void onValueChanged(CircleSlider circleSlider, int movedThumb) {
                Log.d(TAG, "onValueChanged: onStart = " + circleSlider.getSelectedValue()
                + ", end = " + circleSlider.getEndSelectedValue());
            }
        });
    }

}
