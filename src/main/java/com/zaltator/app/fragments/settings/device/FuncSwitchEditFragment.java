/*
 * Edit screen for a timed function switch. initViewModels builds a master switch, an optional
 * drink interval, and start and end times from functionSwitchCellModel. callback copies the edits
 * back, refreshes the model's text and sets RESULT_OK. S_Tools.is_S_OR_Z decides the fields: S/Z
 * devices keep whole hours, while other devices also keep minutes. functionSwitchCellModel must be
 * set before the title and rows are built.
 */
package com.zaltator.app.fragments.settings.device;

import android.app.Activity;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.cells.TimePickerCellModel;
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.app.fragments.editor.FuncSwitchCellModel;
import com.zaltator.app.fragments.settings.DeviceSettingsFragment;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.manager.PickerOptionsUtils;
import com.zaltator.protocol.s.S_Tools;
import com.shirajo.ctfit.R;

/**
 * 带时段的功能开关编辑界面（静息心率、抬腕亮屏、勿扰、喝水提醒、目标提醒）
 * <p>
 * 编辑项:总开关、起始时间、结束时间，喝水提醒另有间隔
 */
public class FuncSwitchEditFragment extends EditTableViewFragment {
    public FuncSwitchCellModel functionSwitchCellModel;

    private SwitchTableViewCellModel switchCellModel;
    /**
     * This stays null unless the interval row was built, and callback checks for that.
     */
    private PickerCellModel intervalCellModel;
    private TimePickerCellModel startTimeCellModel;
    private TimePickerCellModel endTimeCellModel;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(functionSwitchCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        switchCellModel = new SwitchTableViewCellModel();
        switchCellModel.setTitleText(getText(R.string.all_TurnOnOff));
        switchCellModel.checked = functionSwitchCellModel.enabled;
        sectionModel.addCellModel(switchCellModel);

        // 喝水提醒:间隔（分钟）
        if (functionSwitchCellModel.getCellId() == DeviceSettingsFragment.CELL_ID_DRINK && S_Tools.is_S_OR_Z) {
            sectionModel = mTableViewModel.appendNewSectionModel();
            intervalCellModel = new PickerCellModel();
            intervalCellModel.setTitleText(getText(R.string.settings_interval_time));
            intervalCellModel.optionsArray = PickerOptionsUtils.createDrinkIntervalOptions();
            intervalCellModel.detailSuffix = getString(R.string.unit_minutes);
            // The current interval is selected as its decimal text, for example 30 becomes "30".
            intervalCellModel.setSelectedValues(new String[]{Integer.toString(functionSwitchCellModel.drinkInterval)});
            sectionModel.addCellModel(intervalCellModel);
        }

        UITableViewSectionModel timeSectionModel = mTableViewModel.appendNewSectionModel();
        timeSectionModel.setSectionHeaderTitle(getString(R.string.settings_notification_period));
        startTimeCellModel = new TimePickerCellModel();
        startTimeCellModel.setTitleText(getText(R.string.all_StartTime));
        endTimeCellModel = new TimePickerCellModel();
        endTimeCellModel.setTitleText(getText(R.string.all_EndTime));
        if (S_Tools.is_S_OR_Z) {
            // S/Z设备只设小时
            startTimeCellModel.setBlockMinute(0);
            startTimeCellModel.setDate(CalendarUtils.dateFromHour(functionSwitchCellModel.startHour, 0));
            endTimeCellModel.setBlockMinute(59);
            endTimeCellModel.setDate(CalendarUtils.dateFromHour(functionSwitchCellModel.endHour, 59));
        } else {
            // Other devices show the stored minutes, startMinue and endMinuse.
            startTimeCellModel.setDate(CalendarUtils.dateFromHour(functionSwitchCellModel.startHour, functionSwitchCellModel.startMinue));
            endTimeCellModel.setDate(CalendarUtils.dateFromHour(functionSwitchCellModel.endHour, functionSwitchCellModel.endMinuse));
        }
        startTimeCellModel.setIs12Hours(functionSwitchCellModel.isIs12Hours());
        endTimeCellModel.setIs12Hours(functionSwitchCellModel.isIs12Hours());
        timeSectionModel.addCellModel(startTimeCellModel);
        timeSectionModel.addCellModel(endTimeCellModel);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        // A custom data source is needed so the picker view type gets a PickerTableViewCell.
        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @Override
    protected void callback() {
        functionSwitchCellModel.enabled = switchCellModel.checked;
        functionSwitchCellModel.startHour = CalendarUtils.hourFromDate(startTimeCellModel.getDate());
        functionSwitchCellModel.endHour = CalendarUtils.hourFromDate(endTimeCellModel.getDate());
        // The drink interval is written back only when its row exists.
        if (intervalCellModel != null) {
            functionSwitchCellModel.drinkInterval = intervalCellModel.getSelectedIntSum();
        }
        // S/Z devices refresh with updateValueText. Other devices first store the minutes and then
        // refresh with S_updateValueText.
        if (S_Tools.is_S_OR_Z) {
            functionSwitchCellModel.updateValueText();
        } else {
            functionSwitchCellModel.startMinue = CalendarUtils.minuesFromDate(startTimeCellModel.getDate());
            functionSwitchCellModel.endMinuse = CalendarUtils.minuesFromDate(endTimeCellModel.getDate());
            functionSwitchCellModel.S_updateValueText();
        }
        // RESULT_OK tells the caller the model was updated.
        setResult(Activity.RESULT_OK);
    }

    class MyDataSource extends MTableViewDataSource {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // Picker rows are built here, and every other view type falls back to the base source.
            if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            }
            return super.createTableViewCell(tableView, viewType);
        }
    }
}
