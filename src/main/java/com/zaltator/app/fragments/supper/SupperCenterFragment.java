/*
 * Shows a single-section table of four help topics. Tapping a row pushes the matching help
 * fragment onto the navigation stack. onCreateViewInProgram creates the table view. onViewCreated
 * then fills the shared UITableViewModel and attaches the adapter and delegate, which both read
 * that same model. Each row's cell ID links the row built in initTableViewModel to the branch
 * chosen in the click switch.
 */
package com.zaltator.app.fragments.supper;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.settings.FAQFragment;
import com.shirajo.ctfit.R;

public class SupperCenterFragment extends BaseFragment {
    /**
     * These IDs are stored in each cell model and matched in the delegate's switch, so each must
     * be distinct and must appear in both places.
     */
    private static final int CELL_ID_UNABLE_CONNECT = 0;
    private static final int CELL_ID_EASY_BROKEN = 1;
    private static final int CELL_ID_UNABLE_PUSH_MESSAGE = 2;
    private static final int CELL_ID_FAQ = 3;

    private UITableView mTableView;
    private UITableViewModel mTableViewModel = new UITableViewModel();

    /**
     * Wraps the default cell creation to give every row a 60 dp minimum height and a 16 dp
     * indentation. dp2px uses mActivity, so cells must only be created while the fragment is
     * attached.
     */
    private TableViewDataSourceAdapter mDataSourceAdapter = new TableViewDataSourceAdapter(mTableViewModel) {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int cellId) {
            UITableViewCell tableViewCell = super.createTableViewCell(tableView, cellId);
            tableViewCell.getContentView().setMinimumHeight(Dimens.dp2px(mActivity.getApplicationContext(), 60));
            tableViewCell.setIndentationWidth(Dimens.dp2px(mActivity.getApplicationContext(), 16));
            return tableViewCell;
        }
    };

    private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell tableViewCell, NSIndexPath indexPath) {
            // Resolves the tapped row back to its model and branches on the stored ID. An ID
            // without a case falls through the switch and nothing happens.
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            switch (cellModel.getCellId()) {
                case CELL_ID_UNABLE_CONNECT: {
                    requireNavigationFragment().pushFragment(new UnableConnectFragment(), true);
                    break;
                }
                case CELL_ID_EASY_BROKEN: {
                    requireNavigationFragment().pushFragment(new EasyBrokenFragment(), true);
                    break;
                }
                case CELL_ID_UNABLE_PUSH_MESSAGE: {
                    requireNavigationFragment().pushFragment(new UnableMessageFragment(), true);
                    break;
                }
                case CELL_ID_FAQ: {
                    requireNavigationFragment().pushFragment(new FAQFragment(), true);
                    break;
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        // Returns 0 because the layout is not inflated from a resource; the view is built in code
        // in onCreateViewInProgram.
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the table in mTableView because onViewCreated later attaches the data source and
        // delegate to it.
        mTableView = new UITableView(getContext());
        return mTableView;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setTitle(R.string.supper_center);
        bar.setFillStatusBar(true);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Fills the model before attaching the data source, so the table has rows when it first
        // reads from the adapter.
        initTableViewModel();
        mTableView.setTableViewDataSource(mDataSourceAdapter);
        mTableView.setTableViewDelegate(mTableViewDelegate);
    }

    private void initTableViewModel() {
        // The order of addCellModel calls sets the on-screen order: connection, easy broken, push
        // message, then FAQ.
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        UITableViewCellModel cellModel1 = new UITableViewCellModel();
        cellModel1.setCellId(CELL_ID_UNABLE_CONNECT);
        cellModel1.setTitleText(getString(R.string.supper_center_unable_connect));
        sectionModel.addCellModel(cellModel1);

        UITableViewCellModel cellModel2 = new UITableViewCellModel();
        cellModel2.setCellId(CELL_ID_EASY_BROKEN);
        cellModel2.setTitleText(getString(R.string.supper_center_easy_broken));
        sectionModel.addCellModel(cellModel2);

        UITableViewCellModel cellModel3 = new UITableViewCellModel();
        cellModel3.setCellId(CELL_ID_UNABLE_PUSH_MESSAGE);
        cellModel3.setTitleText(getString(R.string.supper_center_unable_push_message));
        sectionModel.addCellModel(cellModel3);

        UITableViewCellModel cellModel4 = new UITableViewCellModel();
        cellModel4.setCellId(CELL_ID_FAQ);
        cellModel4.setTitleText(getString(R.string.setting_faq));
        sectionModel.addCellModel(cellModel4);
    }
}
