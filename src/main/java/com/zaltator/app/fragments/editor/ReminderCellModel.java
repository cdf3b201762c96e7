/*
 * Holds a reminder row's settings and turns them into the row's detail text: a start~end time
 * range, or disableText when the reminder is off. Setters that change a shown value rebuild
 * detailText at once. They pick updateValueText or S_updateValueText from S_Tools.is_S_OR_Z, while
 * the deprecated hour setters always use updateValueText. The two formatters differ only in how
 * they treat minutes, and ringSet is carried for other code to pack and unpack.
 */
package com.zaltator.app.fragments.editor;

import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.s.S_Tools;

import java.util.Date;

public class ReminderCellModel extends UITableViewCellModel {
    public String hourUnit;
    public int startHour;
    public int startMinue;
    public int endHour;
    public int endMinuse;
    public int sedentaryInterval;
    public boolean enabled;
    public byte ringSet;
    public String disableText;
    public boolean isAaronLi;

    private String dateFormat;
    private boolean is12Hours;

    public ReminderCellModel() {
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        accessoryType = 0;
        dateFormat = "kk:mm";
    }

    public boolean isIs12Hours() {
        return is12Hours;
    }

    public void setIs12Hours(boolean is12Hours) {
        // Only a real change of mode swaps the pattern and rebuilds detailText, so repeated calls
        // with the same value do nothing.
        if (this.is12Hours != is12Hours) {
            this.is12Hours = is12Hours;
            if (is12Hours) {
                // 12-hour pattern with an am/pm marker, used by both formatters below.
                dateFormat = "hh:mmaa";
            } else {
                dateFormat = "kk:mm";
            }
            if (S_Tools.is_S_OR_Z) {
                updateValueText();
            } else {
                S_updateValueText();
            }
        }
    }

    @Deprecated
    public void setStartHour(int startHour) {
        if (this.startHour != startHour) {
            this.startHour = startHour;
            updateValueText();
        }
    }

    @Deprecated
    public void setEndHour(int endHour) {
        if (this.endHour != endHour) {
            this.endHour = endHour;
            updateValueText();
        }
    }

    public void setTimePeriod(int start, int end) {
        // Unlike the other setters, this assigns the hours and rebuilds the text even when they
        // are unchanged.
        this.startHour = start;
        this.endHour = end;
        if (S_Tools.is_S_OR_Z) {
            updateValueText();
        } else {
            S_updateValueText();
        }
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (S_Tools.is_S_OR_Z) {
                updateValueText();
            } else {
                S_updateValueText();
            }
        }
    }

    public void S_updateValueText() {
        if (enabled) {
            // The end time is clamped so it never lies before the start time
            if (startHour > endHour) {
                endHour = startHour;
            }
            // With equal hours the minutes are compared, so 22:30 to 22:15 becomes 22:30~22:30;
            // both clamps write back into the fields.
            if (startHour == endHour && startMinue > endMinuse) {
                endMinuse = startMinue;
            }
            Date startDate = CalendarUtils.dateFromHour(startHour, startMinue);
            Date endDate = CalendarUtils.dateFromHour(endHour, endMinuse);
            detailText = String.format("%s~%s",
                    DateFormat.format(dateFormat, startDate).toString(),
                    DateFormat.format(dateFormat, endDate).toString());
        } else {
            detailText = disableText;
        }

    }

    public void updateValueText() {
        if (enabled) {
            if (startHour > endHour) {
                endHour = startHour;
            }
            // Minutes are fixed at 0 and 59, so hours 8 and 20 cover 08:00 to 20:59, and stored
            // minutes are ignored.
            Date startDate = CalendarUtils.dateFromHour(startHour, 0);
            Date endDate = CalendarUtils.dateFromHour(endHour, 59);
            detailText = String.format("%s~%s",
                    DateFormat.format(dateFormat, startDate).toString(),
                    DateFormat.format(dateFormat, endDate).toString());
        } else {
            detailText = disableText;
        }
    }

}
