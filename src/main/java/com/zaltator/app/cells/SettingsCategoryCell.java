/*
 * Shows a settings category row with an icon, title and detail text. onFinishInflate fills the
 * inherited title and detail view fields with this layout's own views and turns off separator
 * start from the image view. Binding a model runs the base binding first, then sets the icon
 * through the overridable onCellModelSet hook.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.shirajo.ctfit.R;

public class SettingsCategoryCell extends UITableViewCell<SettingsCategoryCellModel> {

    public static final int VIEW_TYPE = R.layout.cell_settings_category;

    public static SettingsCategoryCell newInstance(Context context) {
        return instanceFromLayout(context, R.layout.cell_settings_category);
    }

    private ImageView mCategoryImageView;

    public SettingsCategoryCell(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public SettingsCategoryCell(Context context) {
        super(context);
    }

    public SettingsCategoryCell(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SettingsCategoryCell(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mCategoryImageView = findViewById(R.id.settingsCategoryCell_imageView_icon);
        mTitleTextView = findViewById(R.id.settingsCategoryCell_textView_title);
        mDetailTextView = findViewById(R.id.settingsCategoryCell_textView_detail);
        setSeparatorStartFromImageView(false);

    }

    @Override
    protected void setModelInternal(SettingsCategoryCellModel model) {
        super.setModelInternal(model);

        // Runs after the base binding; subclasses can override onCellModelSet to change how the
        // model's icon is applied.
        onCellModelSet(model);
    }

    protected void onCellModelSet(SettingsCategoryCellModel model) {
        if (model != null) {
            Drawable iconDrawable = model.getCategoryDrawable(getContext());
            // A null drawable, which a model with categoryIcon 0 returns, leaves whatever icon the
            // view already shows.
            if (iconDrawable != null) {
                mCategoryImageView.setImageDrawable(iconDrawable);
            }
        }
    }
}
