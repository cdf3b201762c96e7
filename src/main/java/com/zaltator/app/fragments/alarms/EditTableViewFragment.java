/*
 * Base for settings edit screens that show one table under a title bar with a back icon. After the
 * view is created it finds the table, gives it an empty model, then calls initTitleBar and then
 * initViewModels, where subclasses fill the model. When the page finishes, callback runs before
 * the base onFinish, which gives subclasses the point at which to write their result.
 */
package com.zaltator.app.fragments.alarms;

import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.widgets.UITitleBar;
import com.shirajo.ctfit.R;

/**
 * 设置项编辑页的基类：标题栏加一个表格，离开页面时由callback()交回编辑结果。
 */
public abstract class EditTableViewFragment extends BaseFragment {
    public int requestCode;

    protected UITableView mTableView;
    protected UITableViewModel mTableViewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_tableview;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mTableView = findViewById(R.id.fragment_edit_tableView);
        // The model has to exist before initViewModels, because subclasses append sections to it
        // there.
        mTableViewModel = new UITableViewModel();
        initTitleBar();
        initViewModels();
    }

    protected void initTitleBar() {
        titleBar.setTitleBarStyle(UITitleBar.TITLE | UITitleBar.LEFT);
        titleBar.setLeftTitleDrawable(R.drawable.ic_back);
    }

    protected void initViewModels() {
    }

    /** 子类在此写回编辑结果并setResult */
    protected void callback() {
    }

    @Override
    protected void onFinish() {
        // The result is written before the base class finishes the page.
        callback();
        super.onFinish();
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    /** 显示mTableViewModel的数据源，子类按需覆盖 */
    public class MTableViewDataSource extends TableViewDataSourceAdapter {

        /**
         * Being an inner class, this reads the enclosing fragment's mTableViewModel. Created
         * before onViewCreated, it would pass a null model.
         */
        public MTableViewDataSource() {
            super(mTableViewModel);
        }
    }
}
