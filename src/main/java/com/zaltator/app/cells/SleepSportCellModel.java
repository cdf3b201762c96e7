/*
 * Plain data for SleepSportCell: an optional icon, whole sleep hours and minutes, and the unit
 * label shown after each number.
 */
package com.zaltator.app.cells;

import android.graphics.drawable.Drawable;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.shirajo.ctfit.R;

public class SleepSportCellModel extends UITableViewCellModel {

    public Drawable sportIcon;

    public int sleepHour;

    public String sleepHourUnitText;

    public int sleepMinute;

    public String sleepMinuteUnitText;

    public SleepSportCellModel() {
        super();

        viewType = R.layout.tableviewcell_sport_sleep;
    }
}
