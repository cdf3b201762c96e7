/*
 * Builds a table screen in code: an optional no-data view followed by a UITableView in one
 * LinearLayout, with the model, data source and delegate each supplied by an overridable hook. The
 * show and hide methods swap which of the two views is visible.
 */
package app.ralnovan.assistant.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;

public abstract class TableViewFragment extends ASFragment {
    protected UITableViewModel mTableViewModel;
    protected UITableView mTableView;
    protected View mNoDataView;

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());

        mNoDataView = onCreateNoDataView(layout);
        if (mNoDataView != null) {
            // Any layout params already set on the no-data view must be LinearLayout params, since
            // they are cast.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mNoDataView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(-2, -2);
                mNoDataView.setLayoutParams(layoutParams);
            }
            layoutParams.gravity = Gravity.CENTER;
            mNoDataView.setVisibility(View.GONE);
            // Index 0 puts it before the table view; it starts hidden.
            layout.addView(mNoDataView, 0);
        }

        mTableView = new UITableView(getContext());
        layout.addView(mTableView);

        // The model is created before the data source because the default
        // onCreateTableViewDataSource wraps it; a null model leaves the table with no data source.
        mTableViewModel = onCreateTableViewModel();

        UITableViewDataSource dataSource = onCreateTableViewDataSource();
        if (dataSource != null)
            mTableView.setTableViewDataSource(dataSource);

        UITableViewDelegate delegate = onCreateTableViewDelegate();
        if (delegate != null)
            mTableView.setTableViewDelegate(delegate);

        return layout;
    }

    protected UITableViewModel onCreateTableViewModel() {
        return new UITableViewModel();
    }

    protected UITableViewDelegate onCreateTableViewDelegate() {
        return null;
    }

    protected View onCreateNoDataView(@NonNull LinearLayout layout) {
        return null;
    }

    protected UITableViewDataSource onCreateTableViewDataSource() {
        return mTableViewModel == null ? null : new TableViewDataSourceAdapter(mTableViewModel);
    }

    /**
     * Needs onCreateNoDataView to have returned a view, since mNoDataView is used without a null
     * check.
     */
    protected void showNoDataView() {
        mNoDataView.setVisibility(View.VISIBLE);
        mTableView.setVisibility(View.GONE);
    }

    protected void hideNoDataView() {
        mNoDataView.setVisibility(View.GONE);
        mTableView.setVisibility(View.VISIBLE);
    }
}
