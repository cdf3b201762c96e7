/*
 * Shows each option string of a SingleSelectCellModel as a selectable row in one section and
 * writes the chosen row back into that model. The caller assigns toEditCellModel before the
 * fragment builds its views. initTitleBar and initViewModels read that model, and
 * onFragmentCreated installs the data source and preselects the stored row. callback copies the
 * table's last selected row back and reports RESULT_OK.
 */
package com.zaltator.app.fragments.settings.personal;

import android.app.Activity;
import android.util.Log;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.shirajo.ctfit.R;

public class SingleSelectFragment extends EditTableViewFragment {
    /**
     * Shared with the caller: it supplies the title, options and initial row, and callback updates
     * it in place.
     */
    public SingleSelectCellModel toEditCellModel;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(toEditCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        // Rows follow the order of the options array, so a row index is also the option index
        // stored by setSelectedRow.
        for (String opt : toEditCellModel.getOptionsArray()) {
            UITableViewCellModel cellModel = new UITableViewCellModel();
            cellModel.viewType = R.id.cell_viewType_selectableCell;
            cellModel.accessoryType = -7;
            cellModel.selectionStyle = 0;
            cellModel.setTitleText(opt);

            sectionModel.addCellModel(cellModel);
        }
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        mTableView.setTableViewDataSource(new MyDataSource());
        // single selection mode
        mTableView.setSelectionMode(1);
        // Preselection targets section 0, the only section built in initViewModels.
        mTableView.presetSelectedCell(new NSIndexPath(0, toEditCellModel.getSelectedRow()));
    }

    @Override
    protected void callback() {
        // Only the row index is stored; with a single section the section part adds nothing.
        NSIndexPath indexPath = mTableView.getLastSelectedIndexPath();
        Log.d("SingleSelectFragment", "callback: "+indexPath);
        toEditCellModel.setSelectedRow(indexPath.row);
        setResult(Activity.RESULT_OK);
    }

    class MyDataSource extends MTableViewDataSource {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if (viewType == R.id.cell_viewType_selectableCell) {
                return new SelectableCell(getContext(), viewType);
            } else {
                return super.createTableViewCell(tableView, viewType);
            }
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Cells are filled straight from the table model, so each row shows the title set in
            // initViewModels.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }
}
