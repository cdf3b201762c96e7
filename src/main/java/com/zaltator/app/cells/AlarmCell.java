/*
 * Shows one alarm in a table row and writes the user's edits back into its AlarmCellModel.
 * onFinishInflate looks up the child views and hooks up the switch and the repetition view.
 * setModelInternal then pushes the model's enabled state, formatted time, label and repeat byte
 * into those views. The switch and repetition listeners write into that same bound model object,
 * so toggles change the model in place.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.fragments.alarms.ClockRepetitionView;
import com.shirajo.ctfit.R;

public class AlarmCell extends UITableViewCell<AlarmCellModel> implements ClockRepetitionView.OnRepetitionChangedListener
{
    /**
     * The layout resource id doubles as the view type, and AlarmCellModel assigns the same value.
     */
    public static final int VIEW_TYPE = R.layout.cell_alarms_clock;

    /**
     * Inflates the cell from the alarm layout through the base class helper and casts the result.
     */
    public static AlarmCell newInstance(Context context)
    {
        return (AlarmCell)instanceFromLayout(context, R.layout.cell_alarms_clock);
    }

    @SuppressWarnings("unused")
    public AlarmCell(Context context, int viewType)
    {
        super(context, viewType);
    }

    @SuppressWarnings("unused")
    public AlarmCell(Context context)
    {
        super(context);
    }

    @SuppressWarnings("unused")
    public AlarmCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public AlarmCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private ImageView mAlarmImageView;
    private TextView mAlarmTimeTextView;
    private TextView mAlarmLabelTextView;
    private Switch mAlarmSwitchView;
    private ClockRepetitionView mClockRepetitionView;

    /**
     * Child views exist only after inflation, so the lookups and listener wiring happen here
     * rather than in the constructors.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        mAlarmImageView = findViewById(R.id.alarmCell_imageView_clock);
        mAlarmTimeTextView = findViewById(R.id.alarmCell_textView_time);
        mAlarmLabelTextView = findViewById(R.id.alarmCell_textView_label);
        mClockRepetitionView = findViewById(R.id.alarmCell_repetitionView);
        mAlarmSwitchView = findViewById(R.id.alarmCell_switch_alarm);

        mClockRepetitionView.setOnRepetitionChangedListener(this);
        mAlarmSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The clock icon follows the switch state even when no model is bound.
                mAlarmImageView.setEnabled(isChecked);
                if (mModel != null) {
                    // The model is written only on a real difference, so setChecked during binding
                    // echoes the model's own value and leaves alarmSet untouched.
                    if (mModel.isAlarmEnabled() != isChecked) {
                        mModel.setAlarmEnabled(isChecked);
                    }
                }
            }
        });
    }

    @Override
    protected void setModelInternal(AlarmCellModel model)
    {
        super.setModelInternal(model);
        if (model != null) {
            // The switch and the icon read the same enabled bit, so they start out in agreement.
            mAlarmSwitchView.setChecked(model.isAlarmEnabled());
            mAlarmImageView.setEnabled(model.isAlarmEnabled());

            setAlarmTime(model.getTimeText());
            setAlarmLabel(model.alarmLabel);
            setAlarmRepeat(model.alarmSet);
        }
    }

    /**
     * A null text keeps the current time, and the comparison skips setText when the shown string
     * already matches, so binding "07:30" twice sets the text once.
     */
    public void setAlarmTime(CharSequence text)
    {
        if (text != null && !text.equals(mAlarmTimeTextView.getText().toString())) {
            mAlarmTimeTextView.setText(text);
        }
    }

    public void setAlarmLabel(CharSequence text)
    {
        if (text != null && !text.equals(mAlarmLabelTextView.getText().toString())) {
            mAlarmLabelTextView.setText(text);
        }
    }

    /**
     * Forwards the whole repetition byte, and ClockRepetitionView reads its contents.
     */
    public void setAlarmRepeat(byte alarmSet)
    {
        mClockRepetitionView.setRepetitionSet(alarmSet);
    }

    /**
     * Called by the repetition view when the user changes the repeat days; it stores the new byte
     * straight into the bound model.
     */
    @Override
    public void onRepetitionChanged(byte newRepetitionSet)
    {
        mModel.alarmSet = newRepetitionSet;
    }
}
