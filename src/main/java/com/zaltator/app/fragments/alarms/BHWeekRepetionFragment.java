/*
 * Lets the user pick the weekdays a reminder repeats on, with one switch row per weekday symbol,
 * and returns the choice as a bit set. The caller sets weekSet beforehand. onFragmentCreated ticks
 * the switches from its bits, and callback folds the switches back into it. Row i is paired with
 * BHCommands.weekFlags[i], so the symbol list and the flag table need the same order and length.
 */
package com.zaltator.app.fragments.alarms;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.core.BHCommands;
import com.shirajo.ctfit.R;

public class BHWeekRepetionFragment extends EditTableViewFragment {
    /**
     * Bundle key for the resulting weekSet byte.
     */
    public static final String KeyWeekdayRepeat = "KeyWeekdatRepeat";

    /**
     * Each weekday is one flag from BHCommands.weekFlags; zero means no day is selected.
     */
    public byte weekSet = 0x00;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        titleBar.setMainTitleText(getText(R.string.alarm_Repeat));
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        String[] lstSymbols = CalendarUtils.getWeekSymbols();

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        for (String szCellText : lstSymbols) {
            SwitchTableViewCellModel cellModel = new SwitchTableViewCellModel();
            cellModel.setTitleText(szCellText);
            cellModel.checked = false;
            sectionModel.addCellModel(cellModel);
        }
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        // Installs this class's data source only if none is set yet, so that the switch cells can
        // be created.
        if (mTableView.getTableViewDataSource() == null) {
            mTableView.setTableViewDataSource(new MyDataSource());
        }

        updateShowing();
    }

    @Override
    protected void callback() {
        computeWeekSet();

        Bundle bundle = new Bundle();
        bundle.putByte(KeyWeekdayRepeat, weekSet);
        setResult(Activity.RESULT_OK, bundle);
    }

    private void computeWeekSet() {
        int cnt = mTableViewModel.numberOfRowsInSection(0);

        for (int i = 0; i < cnt; i++) {
            SwitchTableViewCellModel cellModel = (SwitchTableViewCellModel) mTableViewModel.getSectionModel(0).getCellModel(i);
            if (cellModel.checked) {
                // Sets the bits of checked days and clears those of unchecked ones; bits not
                // covered by any row keep their incoming value.
                weekSet |= BHCommands.weekFlags[i];
            } else {
                weekSet &= ~BHCommands.weekFlags[i];
            }
        }
    }

    private void updateShowing() {
        int cnt = mTableViewModel.numberOfRowsInSection(0);

        for (int i = 0; i < cnt; i++) {
            SwitchTableViewCellModel cellModel = (SwitchTableViewCellModel) mTableViewModel.getSectionModel(0).getCellModel(i);
            // Sets every switch from weekSet before the table is reloaded.
            cellModel.checked = checkWeek(BHCommands.weekFlags[i]);
        }

        mTableView.reload(false, false);
    }

    private boolean checkWeek(byte week) {
        // True only when all bits of the flag are set in weekSet.
        return (weekSet & week) == week;
    }

    class MyDataSource extends EditTableViewFragment.MTableViewDataSource {
        @NonNull
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // Switch rows are created here; other view types go to the base data source.
            if (viewType == SwitchTableViewCell.VIEW_TYPE) {
                return new SwitchTableViewCell(getContext(), viewType);
            }

            return super.createTableViewCell(tableView, viewType);
        }
    }
}
