/*
 * Holds one alarm's raw settings and turns them into a title, the time, and a detail text, the
 * repeat days plus an optional label. The on/off state lives in one of two fields, chosen by
 * S_Tools.is_S_OR_Z; isOn and setOn pick the same one. updateValueText must be called after
 * changing date, alarmSet, alarmContent or the 12-hour flag before the texts change.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.text.TextUtils;
import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.app.MyApplication;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.manager.BHAlarmSet;
import com.zaltator.protocol.s.S_Tools;
import com.shirajo.ctfit.R;

import java.util.Date;

/**
 * 闹钟一行：时间为标题，重复日与标签为详情。
 */
public class AlarmClockCellModel extends UITableViewCellModel {
    public boolean enabled;
    public byte alarmSet;
    public byte ringSet;
    public Date date;
    public String alarmContent;
    /** K6设备的开关 */
    public int switchState;

    private boolean mIs12Hours;

    {
        viewType = R.layout.tableviewcell_alarm_clock;
        accessoryType = 3;
    }

    public void setIs12Hours(boolean is12Hours) {
        mIs12Hours = is12Hours;
    }

    public boolean isOn() {
        // In S/Z mode the state is enabled; otherwise any non-zero switchState counts as on.
        return S_Tools.is_S_OR_Z ? enabled : switchState != 0;
    }

    public void setOn(boolean on) {
        if (S_Tools.is_S_OR_Z) {
            enabled = on;
            // In this mode the enabled flag is also packed into alarmSet, so the two stay in step.
            alarmSet = BHAlarmSet.setAlarmEnabled(alarmSet, on);
        } else {
            switchState = on ? 1 : 0;
        }
    }

    public void updateValueText() {
        if (date != null) {
            // With no date, the title is left unchanged. Example: 14:05 shows as 02:05 with an
            // AM/PM marker when the 12-hour flag is set.
            setTitleText(DateFormat.format(mIs12Hours ? "hh:mm aa" : "kk:mm", date));
        }
        String repeat = CalendarUtils.getSelectedWeekTxt(alarmSet, MyApplication.getInstance().getResources());
        // The label is added after two spaces only when it is not empty.
        setDetailText(TextUtils.isEmpty(alarmContent) ? repeat : repeat + "  " + alarmContent);
    }
}
