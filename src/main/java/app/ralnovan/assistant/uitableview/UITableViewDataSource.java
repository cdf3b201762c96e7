package app.ralnovan.assistant.uitableview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Tells a {@link UITableView} its sections and rows, and makes and fills the row cells.
 * Cells are made once per view type and then reused for other rows of that type.
 */
public abstract class UITableViewDataSource {

    public int numberOfSections(@NonNull UITableView tableView) {
        return 1;
    }

    public abstract int numberOfRowsInSection(@NonNull UITableView tableView, int section);

    /** The row's cell type; rows of one type share cells. */
    public abstract int viewTypeForCell(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath);

    @NonNull
    public abstract UITableViewCell createTableViewCell(@NonNull UITableView tableView, int viewType);

    public abstract void onBindTableViewCell(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath);

    @Nullable
    public CharSequence titleForHeaderInSection(@NonNull UITableView tableView, int section) {
        return null;
    }

    @Nullable
    public CharSequence titleForFooterInSection(@NonNull UITableView tableView, int section) {
        return null;
    }

    /**
     * Header height in pixels: 0 (the default) sizes it by itself (the title, or a gap between sections),
     * a negative value leaves the section without a header.
     */
    public int heightForHeaderInSection(@NonNull UITableView tableView, int section) {
        return 0;
    }

    /** Footer height in pixels, as {@link #heightForHeaderInSection}; without a title there is no footer. */
    public int heightForFooterInSection(@NonNull UITableView tableView, int section) {
        return 0;
    }
}
