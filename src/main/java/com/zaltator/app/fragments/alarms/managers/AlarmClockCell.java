/*
 * Table row for one alarm that shows and edits its on/off state. The title, detail and switch
 * views are looked up after inflation from the alarm row layout. Setting a model updates the
 * switch, and toggling the switch writes back into the current model through setOn.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.shirajo.ctfit.R;

/**
 * 闹钟一行，带开关。
 */
public class AlarmClockCell extends UITableViewCell<AlarmClockCellModel> {
    private Switch mSwitch;

    public static AlarmClockCell newInstance(Context context) {
        return instanceFromLayout(context, R.layout.tableviewcell_alarm_clock);
    }

    public AlarmClockCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleTextView = findViewById(R.id.alarmClockCell_title);
        mDetailTextView = findViewById(R.id.alarmClockCell_detail);
        mSwitch = findViewById(R.id.alarmClockCell_switch);
        // The listener writes to whichever model the cell holds when the switch is toggled, and
        // does nothing while there is none.
        mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mModel != null) mModel.setOn(isChecked);
        });
    }

    @Override
    protected void setModelInternal(AlarmClockCellModel model) {
        super.setModelInternal(model);
        // setChecked may fire the listener registered above, so setOn can be called with the value
        // just read from the model.
        if (model != null) {
            mSwitch.setChecked(model.isOn());
        }
    }
}
