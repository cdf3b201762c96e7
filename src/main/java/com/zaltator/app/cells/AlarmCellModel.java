/*
 * Holds one alarm's time, display format, ring and alarm bytes, and label. The enabled flag lives
 * inside alarmSet and is read and written through BHAlarmSet. getTimeText formats the time for
 * AlarmCell.
 */
package com.zaltator.app.cells;

import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.protocol.manager.BHAlarmSet;
import com.shirajo.ctfit.R;

import java.util.Date;

public class AlarmCellModel extends UITableViewCellModel
{
    public CharSequence getTimeText()
    {
        if (time == null) {
            return null;
        }
        // Formats the time with dateFormat and also stores the result in detailText; with "kk:mm",
        // 7:05 in the evening reads "19:05".
        return (detailText = DateFormat.format(dateFormat, time));
    }

    public boolean isAlarmEnabled()
    {
        return BHAlarmSet.isAlarmEnabled(alarmSet);
    }

    public void setAlarmEnabled(boolean isEnabled)
    {
        this.alarmSet = BHAlarmSet.setAlarmEnabled(alarmSet, isEnabled);
    }

    public Date    time;
    public CharSequence dateFormat = "kk:mm";
    public byte    ringSet;
    public byte    alarmSet;
    public CharSequence alarmLabel;

    {
        // Every instance reports the alarm layout as its view type and uses selectionStyle 0.
        viewType = R.layout.cell_alarms_clock;
        selectionStyle = 0;
    }
}
