/*
 * Plain data for the total sport row: distance, step, calorie and progress values with their unit
 * strings, bound to the tableviewcell_sport_total layout.
 */
package com.zaltator.app.cells;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.shirajo.ctfit.R;

public class TotalSportCellModel extends UITableViewCellModel {

    public float distance;
    public int stepsNum;
    public int calorieNum;
    public float progress;
    public float distanceNum;
    public String distanceUnit;
    public String stepUnit;
    public String calorieUnit;

    public TotalSportCellModel() {
        super();

        viewType = R.layout.tableviewcell_sport_total;
    }
}
