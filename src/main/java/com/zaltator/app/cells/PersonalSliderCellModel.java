/*
 * Configuration for one PersonalSliderCell: a unit label, an inclusive value range, the current
 * value and optional colors, where 0 keeps the bar's existing color.
 */
package com.zaltator.app.cells;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

@SuppressWarnings("unused")
public class PersonalSliderCellModel extends UITableViewCellModel
{
    public     CharSequence unit;

    public     int          minValue;

    public     int          maxValue;

    public     int          selectedValue;

    public     int          trackColor = 0;

    public     int          thumbColor = 0;

    {
        viewType = PersonalSliderCell.VIEW_TYPE;
    }
}
