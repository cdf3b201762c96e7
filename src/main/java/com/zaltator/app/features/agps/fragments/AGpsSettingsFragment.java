/*
 * Settings screen with a single map-source section offering two rows, Google and GaoDe. The chosen
 * row is preset from AGpsUserDefaults.getMapSource and saved back with setMapSource when the user
 * selects a row. Row 0 maps to value 1 and row 1 maps to value 2. The rows live in a
 * UITableViewModel that is served to the table by a TableViewDataSourceAdapter. onViewCreated sets
 * single selection, the model, the data source and the delegate before configureData fills the
 * model, and onViewAppeared reloads the table.
 */
package com.zaltator.app.features.agps.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.features.agps.models.AGpsUserDefaults;
import com.zaltator.app.fragments.BaseFragment;
import com.shirajo.ctfit.R;

public class AGpsSettingsFragment extends BaseFragment {

	private UITableView mTableView;
	private UITableViewModel mTableViewModel;
	
    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected NavigationBar onCreateNavigationBar() {
        return new NavigationBar(getContext());
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setFillStatusBar(true);
        navigationBar.setTitle(R.string.settings_title);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected View onCreateViewInProgram(@Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		mTableView = new UITableView(parent.getContext());
		// -1 is MATCH_PARENT for both width and height.
		linearLayout.addView(mTableView, -1, -1);
		return linearLayout;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getSupportNavigationBar() != null)
            getSupportNavigationBar().setTitle(R.string.settings_title);
		// init Views
		// single selection
		mTableView.setSelectionMode(1);
		mTableViewModel = new UITableViewModel();
		mTableView.setTableViewDataSource(onCreateTableViewDataSource());
		mTableView.setTableViewDelegate(mTableViewDelegate);
		// Runs after the data source is attached, so the preset selection refers to rows the
		// adapter will serve; the table is drawn by the reload in onViewAppeared.
		configureData();
	}

	@Override
	protected void onViewAppeared() {
		super.onViewAppeared();
		mTableView.reload();
	}

	private void configureData() {
		if (mTableViewModel == null)
			mTableViewModel = new UITableViewModel();
		UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
		// Index of the section just added. On a new model this is 0, which is the only section the
		// delegate handles.
		int section = mTableViewModel.numberOfSections() - 1;
		sectionModel.setSectionHeaderTitle(getString(R.string.agps_map_source));
		// 1.Google
		UITableViewCellModel googleCellModel = new UITableViewCellModel();
		googleCellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
		googleCellModel.setTitleText(getString(R.string.all_google_map));
		googleCellModel.setSelectionStyle(0);
		sectionModel.addCellModel(googleCellModel);
		// 2.GaoDe
		UITableViewCellModel gaodeCellModel = new UITableViewCellModel();
		gaodeCellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
		gaodeCellModel.setTitleText(getString(R.string.all_GaoDe_Map));
		gaodeCellModel.setSelectionStyle(0);
		sectionModel.addCellModel(gaodeCellModel);
		// map source: 1 = Google, 2 = GaoDe
		int source = AGpsUserDefaults.getMapSource(getContext());
		// Any stored value other than 1 or 2 leaves no row preselected.
		if (source == 1) {
			mTableView.presetSelectedCell(new NSIndexPath(section, 0));
		} else if (source == 2) {
			mTableView.presetSelectedCell(new NSIndexPath(section, 1));
		}
	}

	private UITableViewDataSource onCreateTableViewDataSource() {
		if (mTableViewModel == null)
			mTableViewModel = new UITableViewModel();
		return new TableViewDataSourceAdapter(mTableViewModel) {
			@Override
			public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
				// Only calls the adapter, which binds each cell from its UITableViewCellModel.
				super.onBindTableViewCell(tableView, cell, indexPath);
			}
		};
	}

	private final UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
		@Override
		public void onTableViewCellSelected(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
			// Uses the same mapping as configureData: row 0 stores 1 and row 1 stores 2. Rows in
			// any other section change nothing.
			if (indexPath.section == 0) {
				if (indexPath.row == 0) {
					AGpsUserDefaults.setMapSource(1, getContext());
				} else if (indexPath.row == 1) {
					AGpsUserDefaults.setMapSource(2, getContext());
				}
			}
		}
	};
}
