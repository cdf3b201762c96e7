/*
 * Holds one schedule entry and formats its time and date for ScheduleCell through Android
 * DateFormat patterns. Its enabled flag is read and written by the cell's switch.
 */
package com.zaltator.app.cells;

import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.shirajo.ctfit.R;

import java.util.Date;

public class ScheduleCellModel extends UITableViewCellModel {

    public byte ringSet = 0x20 | 0x01;
    public CharSequence scheduleContent;

    public Date scheduleDate;
    public CharSequence timeFormat = "kk:mm";
    public CharSequence dateFormat = "yyyy-MM-dd";
    public boolean scheduleEnabled;

    public ScheduleCellModel() {
        super();
        viewType = R.layout.cell_alarms_schedule;
    }

    public CharSequence getTimeText() {
        // Without a scheduleDate the time falls back to "00:00", while getDateText returns null,
        // so a time is always supplied but a date may not be.
        CharSequence string = "00:00";
        if (scheduleDate != null) {
            string = DateFormat.format(timeFormat, scheduleDate);
        }

        return string;
    }

    public CharSequence getDateText() {
        CharSequence string = null;
        if (scheduleDate != null) {
            string = DateFormat.format(dateFormat, scheduleDate);
        }

        return string;
    }


    public boolean isScheduleEnable() {
        return scheduleEnabled;
    }

    public void setScheduleEnable(boolean enable) {
        scheduleEnabled = enable;
    }

}
