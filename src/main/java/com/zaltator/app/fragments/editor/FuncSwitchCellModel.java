/*
 * Table cell model for an on/off daily time window. Each setter stores its value and rebuilds
 * detailText. S_Tools.is_S_OR_Z decides, on every call, which renderer runs: updateValueText shows
 * whole hours (minute 0 to minute 59), and S_updateValueText uses the stored minutes. Both
 * renderers clamp the end up to the start and show disableText when disabled. The time pattern
 * switches between 24-hour and 12-hour form through setIs12Hours.
 */
package com.zaltator.app.fragments.editor;

import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.s.S_Tools;

import java.util.Date;

public class FuncSwitchCellModel extends UITableViewCellModel
{


    /**
     * Shown as detailText instead of the range whenever enabled is false.
     */
    public String disableText;
    public int startHour;
    public int endHour;

    public String hourUnit;
    public boolean enabled;
    public int drinkInterval;

    /**
     * These minutes are read only by S_updateValueText; no method in this class assigns them.
     */
    public int startMinue;
    public int endMinuse;

    private boolean is12Hours;
    /**
     * In Android DateFormat, "kk" is the hour from 1 to 24 and "hh" with "aa" gives a 12-hour
     * clock with an AM/PM marker.
     */
    private String dateFormat = "kk:mm";


    public FuncSwitchCellModel() {
        this.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (S_Tools.is_S_OR_Z) {
            this.updateValueText();
        } else {
            S_updateValueText();
        }
    }

    public boolean isIs12Hours() {
        return is12Hours;
    }

    public void setIs12Hours(boolean is12Hours) {
        // An unchanged value skips both the pattern switch and the text rebuild.
        if (this.is12Hours != is12Hours) {
            this.is12Hours = is12Hours;
            if (this.is12Hours) {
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
        this.startHour = startHour;
        this.updateValueText();
    }

    @Deprecated
    public void setEndHour(int endHour) {
        this.endHour = endHour;
        this.updateValueText();
    }

    public void setTimePeriod(int aStartHour, int aEndHour) {
        this.startHour = aStartHour;
        this.endHour = aEndHour;
        if (S_Tools.is_S_OR_Z) {
            this.updateValueText();
        } else {
            S_updateValueText();
        }
    }

    public void updateValueText() {
        if (enabled) {
            // Clamps instead of swapping, and writes the clamped value back to endHour. For
            // example, start 22 and end 6 becomes 22 and 22, rendered as "22:00~22:59" in 24-hour
            // form.
            if (this.startHour > this.endHour) {
                this.endHour = this.startHour;
            }
            Date from = CalendarUtils.dateFromHour(this.startHour, 0);
            // The end uses minute 59 so the last hour is covered in full: hours 8 to 8 read
            // "08:00~08:59".
            Date to = CalendarUtils.dateFromHour(this.endHour, 59);
            this.detailText = String.format("%s~%s", DateFormat.format(dateFormat, from).toString(), DateFormat.format(dateFormat, to).toString());
        } else {
            this.detailText = disableText;
        }

    }


    /**
     * Same as updateValueText, but uses startMinue and endMinuse instead of the fixed minutes 0
     * and 59.
     */
    public void S_updateValueText() {
        if (enabled) {
            if (this.startHour > this.endHour) {
                this.endHour = this.startHour;
            }

            // Minutes are compared only when the hours match after clamping. For example, 9:30 to
            // 9:10 becomes 9:30 to 9:30.
            if (this.startHour == this.endHour) {
                if (this.startMinue > endMinuse) {
                    endMinuse = this.startMinue;
                }
            }

            Date from = CalendarUtils.dateFromHour(this.startHour, this.startMinue);
            Date to = CalendarUtils.dateFromHour(this.endHour, endMinuse);

            this.detailText = String.format("%s~%s", DateFormat.format(dateFormat, from).toString(), DateFormat.format(dateFormat, to).toString());

        } else {
            this.detailText = disableText;
        }


    }

}
