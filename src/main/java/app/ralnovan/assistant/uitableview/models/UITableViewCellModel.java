package app.ralnovan.assistant.uitableview.models;

import app.ralnovan.assistant.uitableview.UITableViewCell;

/**
 * What one row shows: its cell type, title and detail texts, accessory and selection style.
 * Subclasses add the fields of their own cells.
 */
public class UITableViewCellModel {
    /** Free for the screen's own use (e.g. which row this is). */
    public int tag;
    /** The cell type: one of UITableViewCell.VIEW_TYPE_* or a custom cell's id. */
    public int viewType = UITableViewCell.VIEW_TYPE_DEFAULT;
    /** 0 none, 3 disclosure indicator, 4 checkmark; other values show nothing. */
    public int accessoryType;
    /** 0 = the row does not highlight when pressed; otherwise it does. */
    public int selectionStyle = 1;
    public CharSequence titleText;
    public CharSequence detailText;

    private int mCellId;

    public int getCellId() {
        return mCellId;
    }

    public void setCellId(int cellId) {
        mCellId = cellId;
    }

    public CharSequence getTitleText() {
        return titleText;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public CharSequence getDetailText() {
        return detailText;
    }

    public void setDetailText(CharSequence detailText) {
        this.detailText = detailText;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setSelectionStyle(int selectionStyle) {
        this.selectionStyle = selectionStyle;
    }
}
