/*
 * Data for one DefaultSportCell row: an icon, an integer value and unit text, with the view type
 * fixed to that cell's layout.
 */
package com.zaltator.app.cells;

import android.graphics.drawable.Drawable;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

@SuppressWarnings("unused")
public class DefaultSportCellModel extends UITableViewCellModel
{
    public Drawable sportIcon;

    public int number;

    public String unitText;

    {
        viewType = DefaultSportCell.VIEW_TYPE;
    }
}
