/*
 * Adapts a UITableViewModel to the UITableView data-source calls. Section and row counts, view
 * types and header and footer titles are each passed straight to the model. Cells are built by
 * view type: the switch and edit view types get their own cell classes, and any other type gets a
 * plain UITableViewCell. Binding then hands each cell the model's cell model for its index path.
 * The table asks for a row's view type before it creates a cell for it, so the model's view types
 * decide which class each row gets.
 */
package app.ralnovan.assistant.uitableview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.uitableview.cell.EditTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;

/** A data source that shows a {@link UITableViewModel}, each row in a stock cell of its model's view type. */
public class TableViewDataSourceAdapter extends UITableViewDataSource {
    private final UITableViewModel mTableViewModel;

    public TableViewDataSourceAdapter(UITableViewModel tableViewModel) {
        mTableViewModel = tableViewModel;
    }

    @Override
    public int numberOfSections(@NonNull UITableView tableView) {
        return mTableViewModel.numberOfSections();
    }

    @Override
    public int numberOfRowsInSection(@NonNull UITableView tableView, int section) {
        return mTableViewModel.numberOfRowsInSection(section);
    }

    @Override
    public int viewTypeForCell(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
        return mTableViewModel.viewTypeAtIndexPath(indexPath);
    }

    @Nullable
    @Override
    public CharSequence titleForHeaderInSection(@NonNull UITableView tableView, int section) {
        return mTableViewModel.titleForHeaderInSection(section);
    }

    @Nullable
    @Override
    public CharSequence titleForFooterInSection(@NonNull UITableView tableView, int section) {
        return mTableViewModel.titleForFooterInSection(section);
    }

    @NonNull
    @Override
    public UITableViewCell createTableViewCell(@NonNull UITableView tableView, int viewType) {
        // Types that match neither the switch nor the edit view type fall through to the generic
        // cell, so every type still gets a cell.
        if (viewType == SwitchTableViewCell.VIEW_TYPE) {
            return new SwitchTableViewCell(tableView.getContext(), viewType);
        }
        if (viewType == EditTableViewCell.VIEW_TYPE) {
            return new EditTableViewCell(tableView.getContext(), viewType);
        }
        return new UITableViewCell<>(tableView.getContext(), viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindTableViewCell(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
        cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
    }
}
