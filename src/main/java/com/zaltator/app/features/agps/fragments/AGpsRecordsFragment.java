/*
 * Shows the saved AGPS track list in a table built in code, and passes each data request and user
 * action to AgpsRecordsPresenter, which answers through the AgpsRecordsView methods at the end of
 * the class. Row count, row content, taps, swipe actions and swipe choices all go to the
 * presenter. The presenter can ask this fragment to reload, confirm a delete, push the result
 * screen or open the remark editor. showRemarkEditor stores the chosen index path in
 * mLastSelectedIndexPath, and onFragmentResult later uses it to rename that track and redraw its
 * row.
 */
package com.zaltator.app.features.agps.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.annotations.SportTypeExtension;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.presenters.AgpsRecordsPresenter;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.protocol.s.S_Tools;
import com.shirajo.ctfit.R;

public class AGpsRecordsFragment extends BaseFragment implements AgpsRecordsPresenter.AgpsRecordsView {
    private AgpsRecordsPresenter mRecordsPresenter;
    private UITableView mTableView;
    /**
     * Row whose remark editor was opened last. It is null until showRemarkEditor first runs, so
     * editor results that arrive before then are ignored.
     */
    private NSIndexPath mLastSelectedIndexPath;

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.agps_track_history);
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected int getLayoutId() {
        // 0 is not a valid resource id; the view tree comes from onCreateViewInProgram below.
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // parent is annotated nullable, but its context is read straight away, so this method
        // depends on being called with a parent.
        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        mTableView = new UITableView(parent.getContext());
        mTableView.setContentTopOffset(0);
        mTableView.setTableViewDataSource(onCreateTableViewDataSource());
        mTableView.setTableViewDelegate(onCreateTableViewDelegate());
        mTableView.setSwipeActionEnabled(true);
        mTableView.setSwipeDelegate(onCreateSwipeDelegate());
        mTableView.setDisallowParentInterceptWhenSwiping(true);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT for both width and height, so the table fills
        // the vertical layout.
        linearLayout.addView(mTableView, -1, -1);
        return linearLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard keeps the existing presenter if this method runs again for the same fragment
        // instance.
        if (mRecordsPresenter == null)
            mRecordsPresenter = new AgpsRecordsPresenter(getContext(), this);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // No null check here, so this depends on onActivityCreated having already created the
        // presenter.
        mRecordsPresenter.onViewAppeared();
    }

    private UITableViewDataSource onCreateTableViewDataSource() {
        return new UITableViewDataSource() {
            @Override
            public int numberOfRowsInSection(UITableView tableView, int section) {
                // Until onActivityCreated creates the presenter, the table reports zero rows
                // instead of failing.
                return mRecordsPresenter == null ? 0 : mRecordsPresenter.recordsCount();
            }

            @Override
            public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
                return UITableViewCell.VIEW_TYPE_SUBTITLE;
            }

            @Override
            public UITableViewCell createTableViewCell(UITableView tableView, int cellViewType) {
                return new UITableViewCell(getContext(), cellViewType);
            }

            @Override
            public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
                // The section is ignored; the row is used directly as the record index in the
                // presenter.
                AgpsTrack trackItem = mRecordsPresenter.recordItem(indexPath.row);
                cell.setTitleText(mRecordsPresenter.parseTitle(trackItem));
                cell.setDetailText(mRecordsPresenter.parseSubtitle(trackItem));
                // The S_Tools.is_S_OR_Z flag picks which icon lookup is used; both lookups take
                // the same sport type.
                if (S_Tools.is_S_OR_Z) {
                    cell.setImageDrawable(SportTypeExtension.getAgpsSportIcon(trackItem.sportType, getContext()));
                } else {
                    cell.setImageDrawable(SportTypeExtension.S_getAgpsSportIcon(trackItem.sportType, getContext()));
                }
            }
        };
    }

    private UITableViewDelegate onCreateTableViewDelegate() {
        return new UITableViewDelegate() {
            @Override
            public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
                mRecordsPresenter.loadTrack(indexPath);
            }
        };
    }

    private UITableViewDelegate.SwipeDelegate onCreateSwipeDelegate() {
        return new UITableViewDelegate.SwipeDelegate() {
            @Nullable
            @Override
            public SwipeActionsConfiguration trailingSwipeActions(UITableView tableView, NSIndexPath indexPath) {
                // The index path is not passed on, so every row gets the same swipe configuration;
                // null gives no actions while the presenter is missing.
                if (mRecordsPresenter != null)
                    return mRecordsPresenter.getTrailingSwipeActions();
                return null;
            }

            @Override
            public void didSelectSwipeAction(UITableView tableView, SwipeAction action, NSIndexPath indexPath) {
                mRecordsPresenter.performSwipeAction(action, indexPath);
            }

            @Override
            public boolean canSwipeForCell(UITableView tableView, NSIndexPath indexPath) {
                return true;
            }
        };
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        // All three must hold: an OK result, an editor opened from this screen, and a result
        // bundle. requestCode is not checked; the row comes from mLastSelectedIndexPath.
        if (resultCode == Activity.RESULT_OK && mLastSelectedIndexPath != null && data != null) {
            String remarkName = data.getString("ARGUMENT_MARK_NAME");
            AgpsTrack trackItem = mRecordsPresenter.recordItem(mLastSelectedIndexPath.row);
            // If the bundle has no ARGUMENT_MARK_NAME entry, getString returns null and the name
            // becomes null. The presenter's object is changed in place, then passed to
            // onTrackNameUpdated, and only that one row is redrawn.
            trackItem.name = remarkName;
            mRecordsPresenter.onTrackNameUpdated(trackItem);
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    /*
     * override
     * */
    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    /*
     * AgpsRecordsPresenter$AgpsRecordsView
     * */
    @Override
    public void reload() {
        mTableView.reload();
    }

    @Override
    public void alertToDelete(CharSequence message, NSIndexPath indexPath) {
        // The sheet has two actions; only the confirm action has a handler, so cancel runs no code
        // of its own.
        ActionSheet actionSheet = new ActionSheet(requireContext());
        actionSheet.setMessage(message);
        actionSheet.addAlertAction(new AlertAction(2, R.string.btn_sure, new ActionHandler() {
            @Override
            public void onActionClicked(@NonNull ActionSheet sheet, @NonNull AlertAction action) {
                // Deletion runs only on confirm. It uses the index path captured when the sheet
                // was built, not the current selection.
                mRecordsPresenter.deleteTrackRecord(indexPath, false);
            }
        }));
        actionSheet.addAlertAction(new AlertAction(1, R.string.btn_cancel, null));
        actionSheet.show(true);
    }

    @Override
    public void showTrackResult(@NonNull AgpsResultData resultData) {
        requireNavigationFragment().pushFragment(AGpsResultFragment.create(resultData), true);
    }

    @Override
    public void showRemarkEditor(NSIndexPath indexPath, AgpsTrack agpsTrack) {
        // Saved before the editor opens so onFragmentResult knows which row to update. The row is
        // also passed as the request code.
        mLastSelectedIndexPath = indexPath;
        RemarkEditorFragment.create(agpsTrack.startTime, agpsTrack.name)
                .showForResult(indexPath.row, this);
    }
}
