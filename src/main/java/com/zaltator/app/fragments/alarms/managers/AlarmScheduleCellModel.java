/*
 * Row model for one schedule entry. The title is the formatted date and the detail is the schedule
 * content. Call setIs12Hours before updateValueText, because that flag picks the clock pattern.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.shirajo.ctfit.R;

import java.util.Date;

/**
 * 日程一行：日期时间为标题，内容为详情。
 */
public class AlarmScheduleCellModel extends UITableViewCellModel {
    public byte ringSet;
    public String scheduleContent;
    public Date date;

    private boolean mIs12Hours;

    {
        // The view type is the schedule layout id, the same layout AlarmScheduleCell inflates, so
        // rows of this model are built as that cell.
        viewType = R.layout.tableviewcell_alarm_schedule;
        accessoryType = 3;
    }

    public void setIs12Hours(boolean is12Hours) {
        mIs12Hours = is12Hours;
    }

    public void updateValueText() {
        // When date is null the title keeps its previous text, but the detail is still refreshed.
        if (date != null) {
            setTitleText(DateFormat.format(mIs12Hours ? "yyyy-MM-dd hh:mm aa" : "yyyy-MM-dd kk:mm", date));
        }
        setDetailText(scheduleContent);
    }
}
