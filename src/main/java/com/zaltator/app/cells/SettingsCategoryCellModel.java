/*
 * Describes a settings category row by a drawable resource id, which SettingsCategoryCell turns
 * into a Drawable on request.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.shirajo.ctfit.R;

public class SettingsCategoryCellModel extends UITableViewCellModel {

    public int categoryIcon;

    public SettingsCategoryCellModel() {
        super();

        viewType = R.layout.cell_settings_category;
    }

    public Drawable getCategoryDrawable(Context context) {
        Drawable drawable = null;
        // Zero means no icon, so no resource lookup happens and null is returned.
        if (categoryIcon != 0) {
            drawable = ContextCompat.getDrawable(context, categoryIcon);
        }

        return drawable;
    }
}
