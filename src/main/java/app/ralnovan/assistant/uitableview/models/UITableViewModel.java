/*
 * Keeps a table's sections in an ordered list, each holding its rows, and answers the count, title
 * and lookup questions asked by section and row position. getSectionModel, numberOfRowsInSection,
 * viewTypeAtIndexPath, the title getters and removeCellModel index the lists directly and throw on
 * a bad position. cellModelAtIndexPath and cellModelForRowInSection check bounds and return null
 * instead. indexPathForCellModel goes the other way, from a row model to its position.
 */
package app.ralnovan.assistant.uitableview.models;

import androidx.annotation.Nullable;

import app.ralnovan.assistant.uitableview.NSIndexPath;

import java.util.ArrayList;
import java.util.List;

/** The sections of a table and their rows; TableViewDataSourceAdapter shows it. */
public class UITableViewModel {
    private final List<UITableViewSectionModel> mSectionModels = new ArrayList<>();

    /**
     * Added at the end and returned so the caller can fill it.
     */
    public UITableViewSectionModel appendNewSectionModel() {
        UITableViewSectionModel sectionModel = new UITableViewSectionModel();
        mSectionModels.add(sectionModel);
        return sectionModel;
    }

    public UITableViewSectionModel getSectionModel(int section) {
        return mSectionModels.get(section);
    }

    /**
     * Later sections move down one, which changes every index path in them.
     */
    public void removeSectionModel(int section) {
        mSectionModels.remove(section);
    }

    public int numberOfSections() {
        return mSectionModels.size();
    }

    public int numberOfRowsInSection(int section) {
        return mSectionModels.get(section).numOfRows();
    }

    /** The row's model, or null when the index path is null or points past the rows. */
    @Nullable
    public UITableViewCellModel cellModelAtIndexPath(@Nullable NSIndexPath indexPath) {
        if (indexPath == null) {
            return null;
        }
        return cellModelForRowInSection(indexPath.section, indexPath.row);
    }

    @Nullable
    public UITableViewCellModel cellModelForRowInSection(int section, int row) {
        // Checks both bounds so out-of-range positions give null rather than an exception.
        if (section < 0 || section >= mSectionModels.size()) {
            return null;
        }
        UITableViewSectionModel sectionModel = mSectionModels.get(section);
        if (row < 0 || row >= sectionModel.numOfRows()) {
            return null;
        }
        return sectionModel.getCellModel(row);
    }

    public int viewTypeAtIndexPath(NSIndexPath indexPath) {
        // Unchecked: a null path or bad position throws.
        return getSectionModel(indexPath.section).getCellModel(indexPath.row).viewType;
    }

    public CharSequence titleForHeaderInSection(int section) {
        return getSectionModel(section).getSectionHeaderTitle();
    }

    public CharSequence titleForFooterInSection(int section) {
        return getSectionModel(section).getSectionFooterTitle();
    }

    @Nullable
    public NSIndexPath indexPathForCellModel(UITableViewCellModel cellModel) {
        // Scans section by section and returns the first match by equals; a model at section 1 row
        // 2 gives -1 from section 0, then (1, 2).
        for (int section = 0; section < mSectionModels.size(); section++) {
            int row = mSectionModels.get(section).indexOfCellModel(cellModel);
            if (row >= 0) {
                return new NSIndexPath(section, row);
            }
        }
        return null;
    }

    public void removeCellModel(NSIndexPath indexPath) {
        getSectionModel(indexPath.section).removeCellModel(indexPath.row);
    }
}
