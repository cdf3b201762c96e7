/*
 * Lists the files in the CSV folder in a table whose rows can be swiped to delete them, shows a
 * centred message when there are none, and has a navigation-bar button that starts CsvService.
 * mCsvFiles is loaded in onActivityCreated. It is loaded again when the service broadcasts that an
 * export has finished, and again after a confirmed delete. Every redraw goes through
 * updateDisplay, which switches between the empty message and the table and then reloads the
 * table. The data source and the swipe handlers index mCsvFiles by row, so the rows follow
 * CsvHelper's list order.
 */
package com.zaltator.app.fragments.settings.csv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.protocol.util.StringUtils;
import com.shirajo.ctfit.R;

import java.util.ArrayList;

public class CsvFragment extends BaseFragment {

    private UITableView mTableView;
    private TextView mNoDataTv;
    private ArrayList<CsvFileInfo> mCsvFiles;
    /**
     * This receiver is registered in onResume and unregistered in onPause, so an export that
     * finishes while the fragment is paused does not refresh mCsvFiles.
     */
    private final BroadcastReceiver mExportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CsvService.ACTION_EXPORT_FINISH.equals(intent.getAction())) {
                mCsvFiles = CsvHelper.listAllCsvFiles(context);
                runOnUiThread(CsvFragment.this::updateDisplay);
            }
        }
    };

    /**
     * Adds no behaviour of its own; the table only gets a delegate object.
     */
    private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
    };

    /**
     * Every row can be swiped, and the delete action opens a confirmation sheet rather than
     * deleting the file at once.
     */
    private UITableViewDelegate.SwipeDelegate mSwipeDelegate = new UITableViewDelegate.SwipeDelegate() {
        @Override
        public boolean canSwipeForCell(UITableView tableView, NSIndexPath indexPath) {
            return true;
        }

        @Override
        public CharSequence titleForDeleteSwipeAction(UITableView tableView, NSIndexPath indexPath) {
            return getText(R.string.btn_delete);
        }

        @Override
        public void didSelectDeleteSwipeAction(UITableView tableView, NSIndexPath indexPath) {
            // Only indexPath.row is used, which matches the single-section data source. A file
            // named steps.csv gives the message "<confirm text> steps.csv".
            CsvFileInfo csvFileInfo = mCsvFiles.get(indexPath.row);
            String message = StringUtils.format("%s %s", getString(R.string.csv_confirm_to_delete), csvFileInfo.fileName);
            alertToDelete(message, indexPath);
        }
    };

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        navigationBar.setTitle(R.string.settings_export_personal_data);
        navigationBar.setFillStatusBar(true);
        // The export button only starts the service; the list refreshes later, through the finish
        // broadcast.
        navigationBar.setRightButtonTitle(getString(R.string.all_btn_export));
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportCsvFiles();
            }
        });
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // The table and the empty-state text are stacked in one FrameLayout; updateDisplay decides
        // which of the two is visible.
        FrameLayout frameLayout = new FrameLayout(requireContext());
        mTableView = new UITableView(getContext());
        mTableView.setTableViewDataSource(onCreateTableViewDataSource());
        mTableView.setTableViewDelegate(mTableViewDelegate);
        mTableView.setSwipeActionEnabled(true);
        mTableView.setSwipeDelegate(mSwipeDelegate);
        mTableView.setDisallowParentInterceptWhenSwiping(true);
        frameLayout.addView(mTableView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mNoDataTv = new TextView(getContext());
        mNoDataTv.setTextSize(20);
        mNoDataTv.setText(R.string.csv_no_csv_file);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(mNoDataTv, layoutParams);
        // Hidden until updateDisplay has checked the list.
        mNoDataTv.setVisibility(View.GONE);
        return frameLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The result is null when the folder is missing or cannot be listed; updateDisplay and the
        // data source treat null as an empty list.
        mCsvFiles = CsvHelper.listAllCsvFiles(getContext());
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Redraws from the current mCsvFiles on each appearance without reading the folder again.
        updateDisplay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so the receiver is active only while the
        // fragment is resumed.
        CsvService.registerExportReceiver(getContext(), mExportReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        CsvService.unregisterExportReceiver(getContext(), mExportReceiver);
    }

    /**
     * A null or empty list shows the empty message, and any other list shows the table. Because
     * getView() is used, this needs the fragment's view to exist.
     */
    private void updateDisplay() {
        if (mCsvFiles == null || mCsvFiles.size() == 0) {
            showNoDataView();
        }else{
            hideNoDataView();
        }
        mTableView.reload();
    }

    private void showNoDataView() {
        // The background is set only while the empty message shows, and it is cleared again when
        // the table returns.
        getView().setBackgroundResource(R.color.uitableview_color_background);
        mNoDataTv.setVisibility(View.VISIBLE);
        mTableView.setVisibility(View.GONE);
    }

    private void hideNoDataView() {
        getView().setBackground(null);
        mNoDataTv.setVisibility(View.GONE);
        mTableView.setVisibility(View.VISIBLE);
    }

    private void exportCsvFiles() {
        CsvService.start(getContext());
    }

    protected UITableViewDataSource onCreateTableViewDataSource() {
        return new UITableViewDataSource() {
            @Override
            public int numberOfRowsInSection(UITableView tableView, int section) {
                // A null list gives zero rows, so the table can reload before the first load.
                return mCsvFiles == null ? 0 : mCsvFiles.size();
            }

            @Override
            public int viewTypeForCell(UITableView tableView, NSIndexPath path) {
                // The subtitle cell type provides both the title line and the detail line that
                // onBindTableViewCell fills.
                return UITableViewCell.VIEW_TYPE_SUBTITLE;
            }

            @Override
            public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
                return new UITableViewCell(getContext(), viewType);
            }


            @Override
            public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
                CsvFileInfo csvFileInfo = mCsvFiles.get(indexPath.row);
                // The title is the file name, four spaces, then the modified time in yyyy-MM-dd
                // kk:mm form; the detail is the full path.
                cell.setTitleText(csvFileInfo.fileName + "    " + csvFileInfo.formattedTime());
                cell.setDetailText(csvFileInfo.absolutePath);
            }
        };
    }

    /**
     * The file is captured when the sheet is built, so OK deletes that exact path even if
     * mCsvFiles is reloaded while the sheet is open.
     */
    public void alertToDelete(String message, NSIndexPath indexPath) {
        ActionSheet alert = new ActionSheet(requireContext());
        alert.setMessage(message);
        final CsvFileInfo csvFileInfo = mCsvFiles.get(indexPath.row);

        alert.addAlertAction(new AlertAction(2, R.string.btn_OK, new ActionHandler() {
            @Override
            public void onActionClicked(@NonNull ActionSheet actionSheet, @NonNull AlertAction action) {
                // The list is reloaded only when deletion succeeds; a failed delete leaves the
                // list and the table unchanged.
                if (CsvHelper.deleteCsvFile(csvFileInfo.absolutePath)) {
                    mCsvFiles = CsvHelper.listAllCsvFiles(getContext());
                    updateDisplay();
                }
            }
        }));

        // Cancel has no handler, so choosing it changes nothing.
        alert.addAlertAction(new AlertAction(1, R.string.btn_cancel, null));
        alert.show(true);
    }
}
