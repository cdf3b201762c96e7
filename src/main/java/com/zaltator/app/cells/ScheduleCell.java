/*
 * Shows one schedule row from a ScheduleCellModel: a clock icon, time, date and label texts, and
 * an on/off switch. onFinishInflate looks up the child views and attaches the switch listener, so
 * it has to run before any model is bound. setModelInternal copies the model's formatted texts and
 * enabled flag into the views. A switch toggle flows the other way, dimming or enabling the icon
 * and writing the new flag into the bound model.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.shirajo.ctfit.R;

public class ScheduleCell extends UITableViewCell<ScheduleCellModel> {

    /**
     * Uses the layout resource id as the view type, the same value ScheduleCellModel's constructor
     * stores in viewType.
     */
    public static final int VIEW_TYPE = R.layout.cell_alarms_schedule;

    public static ScheduleCell newInstance(Context context) {
        return instanceFromLayout(context, R.layout.cell_alarms_schedule);
    }

    private ImageView mScheduleImageView;

    private TextView mScheduleTimeTextView;

    private TextView mScheduleDateTextView;

    private TextView mScheduleLabelTextView;

    private Switch mScheduleSwitchView;

    public ScheduleCell(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public ScheduleCell(Context context) {
        super(context);
    }

    public ScheduleCell(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ScheduleCell(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mScheduleImageView = findViewById(R.id.scheduleCell_imageView_clock);
        mScheduleTimeTextView = findViewById(R.id.scheduleCell_textView_time);
        mScheduleLabelTextView = findViewById(R.id.scheduleCell_textView_label);
        mScheduleDateTextView = findViewById(R.id.scheduleCell_textView_date);
        mScheduleSwitchView = findViewById(R.id.scheduleCell_switch_alarm);
        mScheduleSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The icon follows the switch on every change, even when no model is bound.
                mScheduleImageView.setEnabled(isChecked);
                // setChecked in setModelInternal also fires this listener when the state changes;
                // the inequality check stops that echo from writing the same value back into the
                // model.
                if (mModel != null && mModel.isScheduleEnable() != isChecked) {
                    mModel.setScheduleEnable(isChecked);
                }
            }
        });
    }

    @Override
    protected void setModelInternal(ScheduleCellModel model) {
        super.setModelInternal(model);

        // A null model leaves the views untouched; otherwise the reads go through mModel, relying
        // on the super call having stored the model.
        if (model != null) {
            setScheduleTime(mModel.getTimeText());
            setScheduleLabel(mModel.scheduleContent);
            // getDateText returns null when the model has no date, and setScheduleDate ignores
            // null, so the view keeps whatever date text it showed before.
            setScheduleDate(mModel.getDateText());

            mScheduleSwitchView.setChecked(mModel.isScheduleEnable());
            mScheduleImageView.setEnabled(mModel.isScheduleEnable());
        }
    }

    public void setScheduleTime(CharSequence time) {
        // Only null input or text equal to the view's current text, compared as a String, skips
        // setText.
        if (time != null && !time.equals(mScheduleTimeTextView.getText().toString())) {
            mScheduleTimeTextView.setText(time);
        }
    }

    public void setScheduleDate(CharSequence date) {
        if (date != null && !date.equals(mScheduleDateTextView.getText().toString())) {
            mScheduleDateTextView.setText(date);
        }
    }

    public void setScheduleLabel(CharSequence label) {
        if (label != null && !label.equals(mScheduleLabelTextView.getText().toString())) {
            mScheduleLabelTextView.setText(label);
        }
    }
}
