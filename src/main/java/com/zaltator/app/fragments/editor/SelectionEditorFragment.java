/*
 * Dialog that lists a SelectionCellModel's options as selectable rows in one section and writes
 * the chosen row index back on confirm. loadContentLayout builds the title and an empty table
 * whose data source wraps mTableViewModel. onActivityCreated later fills that same model and
 * reloads the table. When the choice changes on a cell whose id is 0, the RefreshViewInterface
 * registered through DeviceRefreshView is notified.
 */
package com.zaltator.app.fragments.editor;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.SelectionCellModel;
import com.zaltator.app.fragments.settings.device.RefreshViewInterface;

public class SelectionEditorFragment extends EditorDialogFragment {
    private TextView mTitleTextView;
    private UITableView mTableView;
    private UITableViewModel mTableViewModel;

    public SelectionCellModel selectionModel;
    private RefreshViewInterface mRefreshView;


    @Override
    protected void loadContentLayout() {
        super.loadContentLayout();
        mTitleTextView = createDefaultTitleTextView(getContext());
        mContentLayout.addView(mTitleTextView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mTableView = new UITableView(getContext());
        mTableView.setContentTopOffset(0);
        mTableView.setContentBottomOffset(0);
        mContentLayout.addView(mTableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mTableViewModel = new UITableViewModel();
        // The adapter wraps mTableViewModel itself, so rows appended later appear after a reload;
        // the model must already exist here.
        mTableView.setTableViewDataSource(onCreateDataSource());
    }


    private UITableViewDataSource onCreateDataSource() {
        return new TableViewDataSourceAdapter(mTableViewModel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (selectionModel != null) {
            mTitleTextView.setText(selectionModel.titleText);
            UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

            // One cell per option, in order, so a row index equals the option index stored as the
            // selected value.
            for (int i = 0; i < selectionModel.mOptions.length; i++) {
                UITableViewCellModel cellModel = new UITableViewCellModel();
                cellModel.viewType = UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE;
                cellModel.setTitleText(selectionModel.mOptions[i]);
                sectionModel.addCellModel(cellModel);
            }
            // Reload comes before the preset so the rows exist; the preset row is selectedValue in
            // section 0.
            mTableView.reload();
            mTableView.setSelectionMode(1);
            mTableView.presetSelectedCell(new NSIndexPath(0, selectionModel.getSelectedValue()));
        }
    }

    @Override
    protected void onPositiveAction() {
        int index = mTableView.getLastSelectedIndexPath().row;
        if (selectionModel != null) {
            // The refresh runs before the new index is stored, only when the index differs and the
            // cell id is 0, and needs mRefreshView supplied through DeviceRefreshView.
            if (selectionModel.getSelectedValue() != index && selectionModel.getCellId() == 0) {
                   mRefreshView.refreshView();
            }
            selectionModel.setSelectedValue(index);
        }

        super.onPositiveAction();
    }

    public void DeviceRefreshView(RefreshViewInterface View) {
       mRefreshView = View;
    }
}
