/*
 * Keeps one section's row models in an ordered list, with header and footer titles that stay null
 * until set. Rows are addressed by position, so inserting or removing one shifts the rows after
 * it.
 */
package app.ralnovan.assistant.uitableview.models;

import java.util.ArrayList;
import java.util.List;

/** The rows of one section, with its header and footer titles. */
public class UITableViewSectionModel {
    private final List<UITableViewCellModel> mCellModels = new ArrayList<>();
    private CharSequence mSectionHeaderTitle;
    private CharSequence mSectionFooterTitle;

    public void addCellModel(UITableViewCellModel cellModel) {
        mCellModels.add(cellModel);
    }

    /**
     * The row may equal numOfRows to append; beyond that the list throws.
     */
    public void addCellModel(int row, UITableViewCellModel cellModel) {
        mCellModels.add(row, cellModel);
    }

    public UITableViewCellModel getCellModel(int row) {
        return mCellModels.get(row);
    }

    /**
     * -1 when the model is absent, which indexPathForCellModel relies on.
     */
    public int indexOfCellModel(UITableViewCellModel cellModel) {
        return mCellModels.indexOf(cellModel);
    }

    public int numOfRows() {
        return mCellModels.size();
    }

    /**
     * An int argument removes by position; a model argument removes its first equal entry.
     */
    public void removeCellModel(int row) {
        mCellModels.remove(row);
    }

    public void removeCellModel(UITableViewCellModel cellModel) {
        mCellModels.remove(cellModel);
    }

    /**
     * Removes rows only; the titles stay.
     */
    public void clear() {
        mCellModels.clear();
    }

    public CharSequence getSectionHeaderTitle() {
        return mSectionHeaderTitle;
    }

    public void setSectionHeaderTitle(CharSequence title) {
        mSectionHeaderTitle = title;
    }

    public CharSequence getSectionFooterTitle() {
        return mSectionFooterTitle;
    }

    public void setSectionFooterTitle(CharSequence title) {
        mSectionFooterTitle = title;
    }
}
