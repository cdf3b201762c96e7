/*
 * Row cell for one schedule entry. The factory inflates the schedule layout, and after inflation
 * the layout's title and detail text views are bound to the inherited fields that the base cell
 * fills from its model.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.content.Context;
import android.util.AttributeSet;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.shirajo.ctfit.R;

public class AlarmScheduleCell extends UITableViewCell<AlarmScheduleCellModel> {

    public static AlarmScheduleCell newInstance(Context context) {
        return instanceFromLayout(context, R.layout.tableviewcell_alarm_schedule);
    }

    public AlarmScheduleCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs in onFinishInflate because the child views only exist after inflation, so
        // findViewById would find nothing in the constructor.
        mTitleTextView = findViewById(R.id.alarmScheduleCell_title);
        mDetailTextView = findViewById(R.id.alarmScheduleCell_detail);
    }
}
