/*
 * A table cell that changes its accessory whenever its selected state changes: setSelected calls
 * the base method first, then onSelected reads isSelected and sets one accessory type when
 * selected and another when not.
 */
package com.zaltator.app.fragments.settings.personal;

import android.content.Context;
import android.util.AttributeSet;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.shirajo.ctfit.R;

public class SelectableCell extends UITableViewCell<UITableViewCellModel> {
    public static final int VIEW_TYPE = R.id.cell_viewType_selectableCell;

    /**
     * The view type argument is not forwarded; this constructor always passes VIEW_TYPE_DEFAULT.
     */
    public SelectableCell(Context context, int viewStype) {
        super(context, VIEW_TYPE_DEFAULT);
    }

    public SelectableCell(Context context) {
        super(context);
    }

    public SelectableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setSelected(boolean selected) {
        // The base call must come first so that isSelected in onSelected sees the new state.
        super.setSelected(selected);
        onSelected();
    }

    @Override
    protected void setModelInternal(UITableViewCellModel model) {
        super.setModelInternal(model);
    }

    // 选中时显示勾选标记
    private void onSelected() {
        if (isSelected()){
            this.setAccessoryType(4);
        }else{
            this.setAccessoryType(0);
        }
    }
}
