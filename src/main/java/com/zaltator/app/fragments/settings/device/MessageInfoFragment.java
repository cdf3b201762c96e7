/*
 * Loads every NoticePersonalInfo row whose flag is "0" and shows one switch per app, in query
 * order, in a single section. On callback each switch is turned into state 1 or 0, and only rows
 * whose state changed are saved.
 */
package com.zaltator.app.fragments.settings.device;

import android.app.Activity;

import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.protocol.data.NoticePersonalInfo;
import com.shirajo.ctfit.R;

import org.litepal.LitePal;

import java.util.List;

/**
 * 消息提醒：选择哪些App的通知转发到手表（state为1的App由AncsService转发）。
 */
public class MessageInfoFragment extends EditTableViewFragment {
    /**
     * The list order matches the row order of section 0, and callback pairs them by index.
     */
    private List<NoticePersonalInfo> mApps;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(getText(R.string.settings_device_notification_filter));
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        mApps = LitePal.where("flag = ?", "0").find(NoticePersonalInfo.class);
        for (NoticePersonalInfo app : mApps) {
            SwitchTableViewCellModel cellModel = new SwitchTableViewCellModel();
            cellModel.setTitleText(app.name);
            // A switch shows on only when state is exactly 1. Any other stored value shows off.
            cellModel.checked = app.state == 1;
            sectionModel.addCellModel(cellModel);
        }
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        mTableView.setTableViewDataSource(new MTableViewDataSource());
    }

    @Override
    protected void callback() {
        for (int i = 0; i < mApps.size(); i++) {
            NoticePersonalInfo app = mApps.get(i);
            int state = ((SwitchTableViewCellModel) mTableViewModel.getSectionModel(0).getCellModel(i)).checked ? 1 : 0;
            // Unchanged rows are skipped, so confirming without edits writes nothing.
            if (app.state != state) {
                app.state = state;
                app.save();
            }
        }
        setResult(Activity.RESULT_OK);
    }
}
