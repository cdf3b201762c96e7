/*
 * Shows the short weekday names as a row of tappable text views and keeps a repetition bit set in
 * step with their selected state. Child i carries tag i and stands for BHCommands.weekFlags[i].
 * Taps toggle a day only while a device is connected, and each toggle reports the new set to the
 * listener. setRepetitionSet pushes a set into the views, and getRepetition reads it back from
 * them.
 */
package com.zaltator.app.fragments.alarms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.core.BHCommands;
import com.zaltator.protocol.core.BHUartBinder;
import com.shirajo.ctfit.R;

public class ClockRepetitionView extends LinearLayout implements View.OnClickListener {
    private static final String SEPARATOR = ", ";

    private OnRepetitionChangedListener mOnRepetitionChangedListener;

    /**
     * Starts at zero, so a first setRepetitionSet(0) changes nothing; that matches the views,
     * which start unselected.
     */
    private byte mRepetitionSet;

    public ClockRepetitionView(Context context) {
        super(context);
        init();
    }

    public ClockRepetitionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        onLayoutSubviews();
    }

    private void onLayoutSubviews() {
        String[] lstWeekSymbols = CalendarUtils.SHORT_WEEK_SYMBOLS;
        int cnt = lstWeekSymbols.length;

        // Every label except the last gets the separator: names A, B, C show as "A, ", "B, " and
        // "C".
        for (int i = 0; i < cnt; i++) {
            String szText = lstWeekSymbols[i];
            if (i != (cnt - 1)) {
                szText += SEPARATOR;
            }

            TextView textView = newTextView(szText);
            // The tag is the index that onClick uses to look up the weekday flag.
            textView.setTag(i);
            addView(textView);
        }
    }

    private TextView newTextView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(13.f);
        textView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.colors_text_clock_repetition));
        textView.setOnClickListener(this);

        return textView;
    }

    @Override
    public void onClick(View v) {
        // Without a connection a tap only shows a toast: the selection does not change and the
        // listener is not called.
        if (BHUartBinder.getInstance().isConnected()) {
            int idx = (int) v.getTag();
            // Toggles the selection first, then sets or clears the day's bit to match.
            v.setSelected(!v.isSelected());

            if (v.isSelected()) {
                mRepetitionSet |= BHCommands.weekFlags[idx];
            } else {
                mRepetitionSet &= ~BHCommands.weekFlags[idx];
            }

            // callback
            if (mOnRepetitionChangedListener != null) {
                mOnRepetitionChangedListener.onRepetitionChanged(mRepetitionSet);
            }
        } else {
            Toast.makeText(getContext(), R.string.please_connect_device, Toast.LENGTH_SHORT).show();
        }
    }

    public void setRepetitionSet(byte repetitionSet) {
        // Does nothing when the value is unchanged; otherwise child i is selected only when every
        // bit of weekFlags[i] is set.
        if (mRepetitionSet != repetitionSet) {
            mRepetitionSet = repetitionSet;

            int cnt = BHCommands.weekFlags.length;
            for (int i = 0; i < cnt; i++) {
                if ((BHCommands.weekFlags[i] & repetitionSet) == BHCommands.weekFlags[i]) {
                    getChildAt(i).setSelected(true);
                } else {
                    getChildAt(i).setSelected(false);
                }
            }
        }
    }

    public byte getRepetition() {
        int cnt = getChildCount();

        // Rebuilds the set from the children's selected state; bits not matched by any child keep
        // their current value.
        for (int i = 0; i < cnt; i++) {
            View view = getChildAt(i);
            if (view.isSelected()) {
                mRepetitionSet |= BHCommands.weekFlags[i];
            } else {
                mRepetitionSet &= ~BHCommands.weekFlags[i];
            }
        }

        return mRepetitionSet;
    }

    public void setOnRepetitionChangedListener(OnRepetitionChangedListener onRepetitionChangedListener) {
        mOnRepetitionChangedListener = onRepetitionChangedListener;
    }

    public interface OnRepetitionChangedListener {
        void onRepetitionChanged(byte repetitionSet);
    }
}
